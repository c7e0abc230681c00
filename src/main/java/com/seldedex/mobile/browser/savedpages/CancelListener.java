/*
 * Adds to DismissListener only a reference to the menu listener it was made for; no click handling
 * is declared in this class.
 */
package com.seldedex.mobile.browser.savedpages;

import com.seldedex.mobile.browser.util.DismissListener;

/**
 * Negative button of the remove page dialog. It only closes the dialog.
 */
final class CancelListener extends DismissListener {
    final SavedPagesAdapter.SavedPageViewHolder.SavedPageMenuListener menuListener;

    CancelListener(SavedPagesAdapter.SavedPageViewHolder.SavedPageMenuListener menuListener) {
        this.menuListener = menuListener;
    }
}

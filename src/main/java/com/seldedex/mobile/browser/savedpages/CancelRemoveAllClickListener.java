/*
 * Negative-button handler for the remove-all confirmation in SavedPagesActivity; it only dismisses
 * the dialog and leaves every saved page in place.
 */
package com.seldedex.mobile.browser.savedpages;

import android.content.DialogInterface;

final class CancelRemoveAllClickListener implements DialogInterface.OnClickListener {
    final SavedPagesActivity activity;

    CancelRemoveAllClickListener(SavedPagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

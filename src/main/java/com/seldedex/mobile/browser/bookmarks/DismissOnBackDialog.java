/*
 * A dialog whose back press dismisses the dialog of the owning NewFolderDialog instead of using
 * the default back handling.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.app.Dialog;
import android.content.Context;

final class DismissOnBackDialog extends Dialog {
    final NewFolderDialog fragment;

    DismissOnBackDialog(final NewFolderDialog dialog, final Context context, final int theme) {
        super(context, theme);
        fragment = dialog;
    }

    @Override
    public final void onBackPressed() {
        fragment.getDialog().dismiss();
    }

}

/*
 * Negative-button handler for the remove-all-read confirmation in SavedPagesActivity; it only
 * dismisses the dialog, so no saved page changes.
 */
package com.seldedex.mobile.browser.savedpages;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final SavedPagesActivity activity;

    CancelClickListener(SavedPagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/*
 * Button listener for the date dialog opened through PickDateClickListener. A click cancels that
 * dialog.
 */
package com.seldedex.mobile.browser.cards;

import android.content.DialogInterface;

/**
 * Cancel button of the birthday picker: the picked date is dropped.
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {
    final PickDateClickListener parentListener;

    DialogCancelListener(PickDateClickListener pickDateClickListener) {
        this.parentListener = pickDateClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // cancel() is used rather than dismiss(), so any cancel listener set on the dialog runs as
        // well.
        dialogInterface.cancel();
    }
}

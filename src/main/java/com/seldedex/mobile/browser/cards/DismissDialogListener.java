/*
 * Click listener that closes the given dialog. HumorCard uses it for the close button of its
 * full-screen image popup.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    final HumorCard card;
    final Dialog dialog;

    DismissDialogListener(HumorCard card, Dialog dialog) {
        this.card = card;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}

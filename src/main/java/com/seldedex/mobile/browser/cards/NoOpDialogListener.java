/*
 * Dialog button listener that does nothing. The comic chooser uses it for Cancel.
 */
package com.seldedex.mobile.browser.cards;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final HumorCard card;

    NoOpDialogListener(HumorCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing interesting happens here
    }
}

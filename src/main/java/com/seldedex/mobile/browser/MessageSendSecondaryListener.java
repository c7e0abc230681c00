/*
 * Works like MessageSendListener: a click on its button sends the stored Message to that message's
 * target Handler, whatever the dialog and button values.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.os.Message;

final class MessageSendSecondaryListener implements DialogInterface.OnClickListener {
    final Message message;
    final LightningView.LightningWebClient owner;

    MessageSendSecondaryListener(LightningView.LightningWebClient owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.message.sendToTarget();
    }
}

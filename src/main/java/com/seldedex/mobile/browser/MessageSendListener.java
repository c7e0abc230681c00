/*
 * Sends the stored Message to its target Handler when the button it is set on is clicked; the
 * dialog and button values are ignored.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.os.Message;

final class MessageSendListener implements DialogInterface.OnClickListener {
    final Message message;
    final LightningView.LightningWebClient owner;

    MessageSendListener(LightningView.LightningWebClient owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.message.sendToTarget();
    }
}

/*
 * Cancels the WebView's pending HTTP authentication request for whatever button it is set on, so
 * the request gets no credentials from this dialog.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthCancelListener implements DialogInterface.OnClickListener {
    final HttpAuthHandler handler;
    final LightningView.LightningWebClient owner;

    HttpAuthCancelListener(LightningView.LightningWebClient owner, HttpAuthHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.cancel();
    }
}

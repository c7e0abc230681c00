/*
 * Answers a WebView HTTP authentication request with the user name and password typed into the
 * dialog's two fields. The answer goes out for whatever button the listener is set on.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

final class HttpAuthProceedListener implements DialogInterface.OnClickListener {
    final LightningView.LightningWebClient owner;
    final EditText usernameField;
    final EditText passwordField;
    final HttpAuthHandler handler;

    HttpAuthProceedListener(LightningView.LightningWebClient owner, EditText usernameField, EditText passwordField, HttpAuthHandler handler) {
        this.owner = owner;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The fields are read at click time, so text typed after the dialog opened is included.
        String username = this.usernameField.getText().toString();
        String password = this.passwordField.getText().toString();
        // The user name is trimmed, the password is sent as typed; empty fields send empty strings.
        this.handler.proceed(username.trim(), password);
    }
}

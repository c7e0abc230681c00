package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.seldedex.mobile.browser.util.UrlUtils;

/**
 * Opens the keyboard for the URL field every time the dialog is shown.
 */
final class FindDialogShowListener implements DialogInterface.OnShowListener {
    final BrowserActivity activity;
    final EditText urlInput;

    FindDialogShowListener(BrowserActivity activity, EditText urlInput) {
        this.activity = activity;
        this.urlInput = urlInput;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        UrlUtils.showKeyboard(this.urlInput, this.activity.activity);
    }
}

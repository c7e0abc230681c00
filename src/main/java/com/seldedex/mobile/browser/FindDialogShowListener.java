/*
 * Registered as the find dialog's show listener. It holds the activity and the find field, and on
 * every onShow passes them to UrlUtils.showKeyboard; the dialog argument is not used.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.seldedex.mobile.browser.util.UrlUtils;

/**
 * Opens the keyboard for the find field every time the dialog is shown.
 */
final class FindDialogShowListener implements DialogInterface.OnShowListener {
    final BrowserActivity activity;
    final EditText findText;

    FindDialogShowListener(BrowserActivity activity, EditText findText) {
        this.activity = activity;
        this.findText = findText;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        UrlUtils.showKeyboard(this.findText, this.activity.activity);
    }
}

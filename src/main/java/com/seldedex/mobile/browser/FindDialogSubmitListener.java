package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.seldedex.mobile.browser.util.UrlUtils;

/**
 * Loads any non-empty text, even spaces only.
 */
final class FindDialogSubmitListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    final EditText urlInput;

    FindDialogSubmitListener(BrowserActivity activity, EditText urlInput) {
        this.activity = activity;
        this.urlInput = urlInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = this.urlInput.getText().toString();
        if (text.length() > 0) {
            this.activity.showFindInPageBar(text);
        }

        // The keyboard is hidden whether or not anything loaded.
        UrlUtils.hideKeyboard(this.urlInput, this.activity.activity);
    }
}

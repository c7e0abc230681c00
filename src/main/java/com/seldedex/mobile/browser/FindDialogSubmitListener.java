/*
 * Handles the find dialog's button. It reads the field, starts the in-page search through the
 * activity when the text is not empty, and hides the keyboard; closing the dialog is left to the
 * AlertDialog button itself.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.seldedex.mobile.browser.util.UrlUtils;

/**
 * Searches the page for any non-empty text, even spaces only.
 */
final class FindDialogSubmitListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    final EditText findText;

    FindDialogSubmitListener(BrowserActivity activity, EditText findText) {
        this.activity = activity;
        this.findText = findText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = this.findText.getText().toString();
        // Unlike the Done key handler, this check does no trim, so "  " (length 2) is searched
        // while "" is not.
        if (text.length() > 0) {
            this.activity.showFindInPageBar(text);
        }

        // The keyboard is hidden whether or not a search started.
        UrlUtils.hideKeyboard(this.findText, this.activity.activity);
    }
}

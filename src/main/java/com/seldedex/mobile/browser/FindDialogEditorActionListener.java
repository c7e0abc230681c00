/*
 * Reacts to keyboard actions in the find dialog's text field. On Done with non-blank text it
 * starts the in-page search through the activity, hides the keyboard and dismisses the dialog.
 */
package com.seldedex.mobile.browser;

import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.UrlUtils;

/**
 * Handles Done (6) in the find dialog.
 */
final class FindDialogEditorActionListener implements TextView.OnEditorActionListener {
    final BrowserActivity activity;
    final EditText findText;
    final AlertDialog dialog;

    FindDialogEditorActionListener(BrowserActivity activity, EditText findText, AlertDialog dialog) {
        this.activity = activity;
        this.findText = findText;
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String text = this.findText.getText().toString();
            // Blank text returns true, consuming Done so the dialog stays open with nothing
            // loaded.
            if (text.trim().length() <= 0) {
                return true;
            }
            // Only blank text is refused, so the untrimmed text is searched with its spaces; for "
            // a " the trimmed length is 1, so "  a " is what gets searched.
            this.activity.showFindInPageBar(text);
            UrlUtils.hideKeyboard(this.findText, this.activity.activity);
            // Dismissal comes last, after the search has started and the keyboard is hidden.
            this.dialog.dismiss();
        }

        // Returns false after a load and for all other actions, so default handling still runs.
        return false;
    }
}

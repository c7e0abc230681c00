/*
 * Submits the URL bar's text when Enter is pressed: the keyboard is hidden, the text is loaded and
 * focus moves to the current tab. Other keys return false so the bar handles them normally.
 */
package com.seldedex.mobile.browser;

import android.view.KeyEvent;
import android.view.View;

import com.seldedex.mobile.browser.util.UrlUtils;

final class SearchKeyListener implements View.OnKeyListener {
    final BrowserActivity activity;

    SearchKeyListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // enter key
            case KeyEvent.KEYCODE_ENTER:
                // Only the key's down half submits; the up half is consumed, so Enter submits once.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                UrlUtils.hideKeyboard(this.activity.urlBar, activity.appContext);
                activity.loadUrl(this.activity.urlBar.getText().toString(), 0);
                if (this.activity.currentTab != null) {
                    // This is skipped when there is no current tab; the load has already been
                    // requested.
                    this.activity.currentTab.requestFocus();
                }

                handled = true;
            // Enter falls through here with handled true; any other key arrives with false.
            default:
                return handled;
        }
    }
}

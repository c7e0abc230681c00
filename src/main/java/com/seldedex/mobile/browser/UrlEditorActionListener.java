/*
 * Submits the URL bar's text for the accepted IME actions or an Enter key press, hiding the
 * keyboard and loading the text. Anything else returns false, so the view's default handling runs.
 */
package com.seldedex.mobile.browser;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.UrlUtils;

final class UrlEditorActionListener implements TextView.OnEditorActionListener {
    final BrowserActivity activity;

    UrlEditorActionListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean consumed = true;
        boolean result;
        // Accepted IME actions: Go 2, Search 3, Send 4, Next 5, Done 6, or the Enter key's down half.
        if (actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_SEND && actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN)) {
            result = false;
        } else {
            UrlUtils.hideKeyboard(this.activity.urlBar, activity.appContext);
            this.activity.loadUrl(this.activity.urlBar.getText().toString(), 0);
            // consumed never changes from true, so every accepted action reports the event as
            // handled.
            result = consumed;
        }

        return result;
    }
}

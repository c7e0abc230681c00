/*
 * Acts on the activity's URL bar whichever view was clicked; the clicked view is not used.
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.util.UrlUtils;

/**
 * A tap outside the focused URL bar takes the focus away from it and hides the keyboard.
 */
final class FocusClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    FocusClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Focus is cleared first, then the keyboard is hidden with the URL bar as its view.
        activity.urlBar.clearFocus();
        UrlUtils.hideKeyboard(activity.urlBar, activity);
    }
}

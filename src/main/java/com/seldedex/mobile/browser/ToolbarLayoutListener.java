/*
 * Reacts to every layout pass of the view it is registered on. The keyboard request is posted to
 * that view's queue, so it runs after the current pass, and the ShowKeyboardRunnable gets this
 * listener as its argument.
 */
package com.seldedex.mobile.browser;

import android.view.View;

/**
 * Watches the toolbar layout; when its layout changes while the URL bar has the focus, the
 * keyboard is asked for again once the layout has settled.
 */
final class ToolbarLayoutListener implements View.OnLayoutChangeListener {
    final BrowserActivity activity;

    ToolbarLayoutListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The focus check is made on the URL bar, not on the view v whose layout changed.
        if (activity.urlBar.hasFocus()) {
            v.post(new ShowKeyboardRunnable(this));
        }
    }
}

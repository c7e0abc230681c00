/*
 * Moves find-in-page to the next match in the current tab's WebView. Without a tab or WebView it
 * does nothing.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class FindNextClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    FindNextClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.currentTab != null && this.activity.currentTab.webView != null) {
            // true searches forward.
            this.activity.currentTab.webView.findNext(true);
        }
    }
}

/*
 * Moves find-in-page to the previous match in the current tab's WebView. Without a tab or WebView
 * it does nothing.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class FindPreviousClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    FindPreviousClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.currentTab != null && this.activity.currentTab.webView != null) {
            // false steps backward, to the previous match.
            this.activity.currentTab.webView.findNext(false);
        }
    }
}

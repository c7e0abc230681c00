/*
 * Closes the find-in-page bar. When a tab and WebView exist, it first clears the match highlights
 * in the current tab's WebView.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class FindCloseClickListener implements View.OnClickListener {
    final BrowserActivity activity;
    final View findBar;

    FindCloseClickListener(BrowserActivity activity, View findBar) {
        this.activity = activity;
        this.findBar = findBar;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.currentTab != null && this.activity.currentTab.webView != null) {
            this.activity.currentTab.webView.clearMatches();
        }

        // The bar is hidden even when there is no tab or WebView, so a click always closes it.
        this.findBar.setVisibility(View.GONE);
    }
}

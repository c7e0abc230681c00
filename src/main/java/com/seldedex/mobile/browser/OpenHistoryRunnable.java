/*
 * Loads whatever HistoryPage.write returns for the app context into the current tab. It then hides
 * the start page and empties the URL bar.
 */
package com.seldedex.mobile.browser;

import com.seldedex.mobile.browser.model.HistoryPage;

/**
 * Loads the history page when a current tab exists and always clears the URL bar.
 */
final class OpenHistoryRunnable implements Runnable {
    final BrowserActivity activity;
    OpenHistoryRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTab != null) {
            activity.currentTab.loadUrl(HistoryPage.write(activity.appContext));
        }
        activity.hideStartPage();
        activity.urlBar.setText("");
    }
}

package com.seldedex.mobile.browser;

import com.seldedex.mobile.browser.model.HomepageProvider;

/**
 * Loads the homepage when a current tab exists and always clears the URL bar.
 */
final class ClearUrlRunnable implements Runnable {
    final BrowserActivity activity;
    ClearUrlRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTab != null) {
            activity.currentTab.loadUrl(HomepageProvider.getHomepage(activity.appContext));
        }
        activity.hideStartPage();
        activity.urlBar.setText("");
    }
}

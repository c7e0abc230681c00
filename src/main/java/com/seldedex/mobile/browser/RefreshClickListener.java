/*
 * On each click, reloads the current tab, reports ACTION_LOAD and adds one to the session counter
 * bnRefreshCount.
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;

final class RefreshClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    RefreshClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.reloadCurrentTab();
        // When the tab's URL is about:blank in any letter case, the omnibar controller is also
        // told the tabs scrolled by 1. With no current tab this step is skipped.
        if(activity.currentTab != null && "about:blank".equalsIgnoreCase(activity.currentTab.getUrl())) {
            activity.omnibarController.notifyTabsScrolled(1);
        }

        activity.dispatchNavigationSource(BrowserActivity.NavigationSource.ACTION_LOAD);
        UsageTracker.getInstance().incrementSessionStat("bnRefreshCount");
    }
}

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
        BrowserActivity.reloadCurrentTab(activity);
        if(activity.currentTab != null && "about:home".equalsIgnoreCase(activity.currentTab.getUrl())) {
            activity.omnibarController.refresh(1);
        }

        BrowserActivity.dispatchNavigationSource(activity, BrowserActivity.NavigationSource.ACTION_LOAD);
        UsageTracker.getInstance().incrementSessionStat("bnRefreshCount");
    }
}

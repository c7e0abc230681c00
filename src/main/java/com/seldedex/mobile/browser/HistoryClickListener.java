/*
 * On a click, opens the history, reports ACTION_LOAD as the navigation source and adds one to the
 * session counter bnHistoryCount.
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;

final class HistoryClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    HistoryClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.openHistory();
        activity.dispatchNavigationSource(BrowserActivity.NavigationSource.ACTION_LOAD);
        UsageTracker.getInstance().incrementSessionStat("bnHistoryCount");
    }
}

/*
 * Click handler for the back button. It asks the activity to go back, reports ACTION_LOAD as the
 * navigation source, then increments the bnBackCount session stat in UsageTracker.
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;

final class BackButtonListener implements View.OnClickListener {
    final BrowserActivity activity;
    BackButtonListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.handleBack();
        activity.dispatchNavigationSource(BrowserActivity.NavigationSource.ACTION_LOAD);
        UsageTracker tracker = UsageTracker.getInstance();
        tracker.incrementSessionStat("bnBackCount");
    }
}

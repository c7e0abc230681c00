/*
 * On a forward-button click, moves the current page forward, reports the navigation as ACTION_LOAD
 * and counts the click in the session stat "bnForwardCount".
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;

final class ForwardClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    ForwardClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.goForwardIfPossible();
        this.activity.dispatchNavigationSource(BrowserActivity.NavigationSource.ACTION_LOAD);
        // The stat is bumped on every click, whatever the navigation call did.
        UsageTracker.getInstance().incrementSessionStat("bnForwardCount");
    }
}

/*
 * Opens a blank speed-dial page on click. The omnibar is marked as having a pending selection and
 * picks its default tab, about:blank is loaded, and the saved URL and title are cleared to empty
 * strings. The action is then reported as ACTION_LOAD and counted in "bnSpeeddialCount".
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;

final class NewSpeedDialClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    NewSpeedDialClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.omnibarController.selectionPending = true;
        this.activity.omnibarController.selectDefaultTab(true);
        this.activity.openUrl("about:blank", false);
        this.activity.saveUrlAndTitle("", "");
        this.activity.dispatchNavigationSource(BrowserActivity.NavigationSource.ACTION_LOAD);
        UsageTracker.getInstance().incrementSessionStat("bnSpeeddialCount");
    }
}

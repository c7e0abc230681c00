/*
 * Click handler for the settings button. It starts SettingsActivity from the activity's context,
 * reports ACTION_LOAD as the navigation source, then increments the bnSettingsCount session stat,
 * in the same order as the back button handler.
 */
package com.seldedex.mobile.browser;

import android.content.Intent;
import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.settings.SettingsActivity;

final class SettingsClickListener implements View.OnClickListener {
    final BrowserActivity activity;
    SettingsClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity.activity, SettingsActivity.class));
        activity.dispatchNavigationSource(BrowserActivity.NavigationSource.ACTION_LOAD);
        UsageTracker tracker = UsageTracker.getInstance();
        tracker.incrementSessionStat("bnSettingsCount");
    }
}

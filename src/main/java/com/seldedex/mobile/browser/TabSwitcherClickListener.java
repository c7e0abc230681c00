package com.seldedex.mobile.browser;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;

/**
 * Without a drawer layout the tab switcher opens directly; otherwise the END drawer is switched.
 */
final class TabSwitcherClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    TabSwitcherClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if(activity.drawerLayout == null) {
            // Only this path counts bnTabswitcherCount in this listener.
            BrowserActivity.openTabSwitcher(activity);
            UsageTracker.getInstance().incrementSessionStat("bnTabswitcherCount");
        } else if(activity.drawerLayout.b()) {
            activity.drawerLayout.a();
        } else {
            DrawerLayout layout = activity.drawerLayout;
            // 8388613 is Gravity.END
            View drawerView = layout.a(8388613);
            if(drawerView == null) {
                // A layout without an END drawer fails with IllegalArgumentException.
                throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.b(8388613));
            } else {
                layout.e(drawerView);
            }
        }

        // The navigation source is reported on every path.
        BrowserActivity.dispatchNavigationSource(activity, BrowserActivity.NavigationSource.ACTION_LOAD);
    }
}

/*
 * Shows the tab switcher on a click, as its own screen when there is no drawer layout and as the
 * end-side drawer otherwise. Either way it then reports ACTION_LOAD.
 */
package com.seldedex.mobile.browser;

import android.support.v4.view.GravityCompat;
import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;

final class TabSwitcherClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    TabSwitcherClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only this branch counts bnTabswitcherCount here; an opened drawer is counted by the
        // drawer toggle's onDrawerOpened.
        if(activity.drawerLayout == null) {
            activity.openTabSwitcher();
            UsageTracker.getInstance().incrementSessionStat("bnTabswitcherCount");
        } else if(activity.drawerLayout.isDrawerVisible(GravityCompat.END)) {
            activity.drawerLayout.closeDrawers();
        } else {
            activity.drawerLayout.openDrawer(GravityCompat.END);
        }

        activity.dispatchNavigationSource(BrowserActivity.NavigationSource.ACTION_LOAD);
    }
}

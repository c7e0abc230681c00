package com.seldedex.mobile.browser;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.tabs.TabSwitcherFragment;

/**
 * Keeps the tab switcher fragment and browser tab state in step with the drawer callbacks.
 */
final class TabSwitcherDrawerToggle extends android.support.v7.app.a_2 {
    final BrowserActivity browser;
    final TabSwitcherFragment fragment;

    TabSwitcherDrawerToggle(BrowserActivity browser, Activity activity, DrawerLayout drawerLayout, TabSwitcherFragment fragment) {
        super(activity,drawerLayout);
        this.browser = browser;
        this.fragment = fragment;
    }

    @Override
    public final void b(View drawerView) {
        // Super runs first; the fragment is refreshed before tabs are restored and the count
        // updated.
        super.b(drawerView);
        fragment.refresh(browser.isTabSwitcherOpen());
        this.fragment.updateTabs();
        browser.restoreTabs();
        browser.updateTabCount();
    }

    @Override
    public final void a(View drawerView) {
        // The switcher is prepared and tabs updated before super; each call counts
        // bnTabswitcherCount.
        BrowserActivity.prepareTabSwitcher(browser);
        fragment.updateTabs();
        BrowserActivity.dispatchNavigationSource(browser, BrowserActivity.NavigationSource.ACTION_LOAD);
        super.a(drawerView);
        UsageTracker.getInstance().incrementSessionStat("bnTabswitcherCount");
    }
}

/*
 * Keeps the tab switcher in step with the end drawer. Opening the drawer saves the current tab's
 * state and refreshes the fragment's list. Closing it sets the fragment's incognito mode from the
 * browser, refreshes the list again, restores the tabs and updates the tab count.
 */
package com.seldedex.mobile.browser;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.tabs.TabSwitcherFragment;

final class TabSwitcherDrawerToggle extends ActionBarDrawerToggle {
    final BrowserActivity browser;
    final TabSwitcherFragment fragment;

    TabSwitcherDrawerToggle(BrowserActivity browser, Activity activity, DrawerLayout drawerLayout, TabSwitcherFragment fragment) {
        // The two strings are the accessibility descriptions ActionBarDrawerToggle uses for the
        // open and closed states.
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.browser = browser;
        this.fragment = fragment;
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Incognito mode is set before refreshTabs, so the refreshed list matches the browser's
        // mode at the moment the drawer closes.
        fragment.setIncognitoMode(browser.isIncognito());
        this.fragment.refreshTabs();
        browser.restoreTabs();
        browser.updateTabCount();
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        // The current tab's state is saved and tabs updated before super; each call counts
        // bnTabswitcherCount.
        browser.saveCurrentTabState();
        fragment.refreshTabs();
        browser.dispatchNavigationSource(BrowserActivity.NavigationSource.ACTION_LOAD);
        super.onDrawerOpened(drawerView);
        UsageTracker.getInstance().incrementSessionStat("bnTabswitcherCount");
    }
}

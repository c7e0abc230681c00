/*
 * Reacts to page selection in the start page tabs. It dims or restores the default tab's icon,
 * counts session views of the apps and games tabs, and notifies the newly shown fragment. Scroll
 * callbacks are ignored.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.cards.TabConfig.TabEntry;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final StartPageTabs owner;

    TabPageChangeListener(StartPageTabs startPageTabs) {
        owner = startPageTabs;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        boolean speedDialSelected;
        boolean dimmed = true;
        TabEntry tab = owner.tabConfig.getTab(position);
        SlidingTabLayout slidingTabLayout = owner.tabLayout;
        TabConfig tabConfig = owner.tabConfig;
        // The icon changed is always the one on the default tab, not on the selected one.
        ImageView imageView = (ImageView) slidingTabLayout.tabStrip.getChildAt(tabConfig.defaultTabIndex).findViewById(R.id.tab_icon);
        if (TabEntry.SPEED_DIAL.equals(tab.tabId)) {
            speedDialSelected = true;
        } else {
            speedDialSelected = false;
        }
        // Full opacity only while the speed-dial tab, matched case-sensitively, is selected; any
        // other tab leaves the default tab's icon at half.
        if (speedDialSelected) {
            dimmed = false;
        }
        imageView.setAlpha(dimmed ? 0.5f : 1.0f);
        UsageTracker tracker = UsageTracker.getInstance();
        // Ids are matched ignoring case, as the app wall's click counts match them.
        if (tab.tabId.equalsIgnoreCase("apps")) {
            tracker.incrementSessionStat("appsViewCount");
        }
        if (tab.tabId.equalsIgnoreCase("games")) {
            tracker.incrementSessionStat("gamesViewCount");
        }
        StartPageTabs.TabCallback tabCallback = (StartPageTabs.TabCallback) owner.pagerAdapter.getExistingFragment(position);
        // A page not yet created gets no callback, and the selection flags are then not updated
        // either.
        if (tabCallback != null) {
            tabCallback.onTabShown();
            owner.updateTabSelection(position);
        }
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }
}

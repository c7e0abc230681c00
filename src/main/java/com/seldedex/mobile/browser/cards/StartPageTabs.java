/*
 * Sets up the start page's tab pager from TabConfig. The adapter makes one fragment per configured
 * tab, either a speed-dial page or a suggested-apps page. The sliding tab strip is wired only when
 * there is more than one tab. Selection and scroll events go through TabCallback to fragments that
 * already exist, which are found by the tag FragmentPagerAdapter gives them. Every fragment looked
 * up this way is cast to TabCallback, so each page type must implement it.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.seldedex.mobile.browser.BaseActivity;
import com.seldedex.mobile.browser.cards.TabConfig.TabEntry;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.views.SlidingTabLayout;
import com.seldedex.mobile.browser.views.ViewPagerWithSwipeSwitch;

public class StartPageTabs {
    private static final String TAG = StartPageTabs.class.getSimpleName();
    public final TabConfig tabConfig;
    public final boolean swipeEnabled;
    public final View contentView;
    public final ViewPagerWithSwipeSwitch viewPager;
    public final TabPagerAdapter pagerAdapter;
    final Activity activity;
    public final RelativeLayout incognitoLayout;
    public final View speedDialTabsView;
    public final SlidingTabLayout tabLayout;
    /**
     * Stays -1 until selectDefaultTab() runs.
     */
    public int selectedIndex = -1;
    public boolean selectionPending;

    public StartPageTabs(Activity activity, boolean swipeEnabled) {
        this.activity = activity;
        this.swipeEnabled = swipeEnabled;
        tabConfig = new TabConfig(activity);
        contentView = this.activity.findViewById(R.id.frame_tab_first_content);
        pagerAdapter = new TabPagerAdapter(((BaseActivity) this.activity).getSupportFragmentManager());
        viewPager = (ViewPagerWithSwipeSwitch) contentView.findViewById(R.id.sd_tabs_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so their fragments stay
        // findable by tag.
        viewPager.setOffscreenPageLimit(3);
        speedDialTabsView = contentView.findViewById(R.id.speed_dial_tabs);
        incognitoLayout = (RelativeLayout) contentView.findViewById(R.id.incognito_landing_layout);
        tabLayout = (SlidingTabLayout) contentView.findViewById(R.id.sliding_tabs);
        // With one tab or none, the strip is hidden and no page-change listener is registered
        // here.
        if (tabConfig.tabs.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setCustomTabColorizer(new TabIndicatorColorizer(this));
            tabLayout.setCustomTabView(R.layout.tab_sliding_item_startpage);
            tabLayout.setDistributeEvenly(true);
            tabLayout.setViewPager(viewPager);
            tabLayout.setOnPageChangeListener(new TabPageChangeListener(this));
        }
    }

    /**
     * Tells each created fragment whether it is the page at position and skips pages not yet
     * created. A tab's index doubles as its pager position.
     */
    public final void updateTabSelection(int position) {
        for (TabEntry tab : tabConfig.tabs) {
            TabCallback tabCallback = (TabCallback) pagerAdapter.getExistingFragment(tab.index);
            if (tabCallback != null) {
                tabCallback.setTabSelected(position == tab.index);
            }
        }
    }

    /**
     * Example: a configured default of 1 moves the pager to the second tab and records 1 as
     * selected.
     */
    public final void selectDefaultTab(boolean smoothScroll) {
        selectedIndex = tabConfig.defaultTabIndex;
        viewPager.setCurrentItem(selectedIndex, smoothScroll);
    }

    public final boolean isHidden() {
        return contentView.getVisibility() != View.VISIBLE;
    }

    /**
     * Forwards the scroll offset to every page that has been created.
     */
    public final void notifyTabsScrolled(int offset) {
        for (TabEntry tab : tabConfig.tabs) {
            TabCallback tabCallback = (TabCallback) pagerAdapter.getExistingFragment(tab.index);
            if (tabCallback != null) {
                tabCallback.onTabScrolled(offset);
            }
        }
    }

    public interface TabCallback {
        void onTabShown();
        void onTabScrolled(int offset);
        void setTabSelected(boolean isSelected);
        void onTabHidden();
    }

    public final class TabPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public final int getCount() {
            return StartPageTabs.this.tabConfig.tabs.size();
        }

        /**
         * A tab becomes a speed-dial page if its type is compositeView or its id matches speedDial
         * in any case; the default tab's page starts selected. Any other tab gets a suggested-apps
         * page built from the appWallUrl setting of its ad source, or null when that is unset.
         */
        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;
            TabEntry tab = StartPageTabs.this.tabConfig.getTab(position);
            if ("compositeView".equals(tab.type) || TabEntry.SPEED_DIAL.equalsIgnoreCase(tab.tabId)) {
                SpeedDialFragment speedDialFragment = SpeedDialFragment.newInstance(StartPageTabs.this.swipeEnabled, tab.tabId);
                speedDialFragment.setTabSelected(StartPageTabs.this.tabConfig.defaultTabIndex == position);
                fragment = speedDialFragment;
            } else {
                fragment = SuggestedAppFragment.newInstance(AppConfig.getInstance().getString(tab.adSource, "appWallUrl", null), tab.tabId);
            }
            return fragment;
        }

        /**
         * The speed-dial tab, matched here case-sensitively, has no title; other tabs show their
         * display name.
         */
        @Override
        public final CharSequence getPageTitle(int position) {
            String title;
            if (StartPageTabs.this.tabConfig.getTab(position).tabId.equals(TabEntry.SPEED_DIAL)) {
                title = null;
            } else {
                title = StartPageTabs.this.tabConfig.getTab(position).displayName;
            }
            return title;
        }

        // Looks up a page by the tag the pager adapter gives its fragments
        public final Fragment getExistingFragment(int position) {
            // Returns null for a page not yet created. Example: position 2 looks for the tag
            // android:switcher:<pager id>:2.
            return this.fragmentManager.findFragmentByTag("android:switcher:" + StartPageTabs.this.viewPager.getId() + ":" + position);
        }
    }
}

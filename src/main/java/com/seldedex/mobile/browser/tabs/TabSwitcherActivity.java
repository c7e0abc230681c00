/*
 * Stand-alone tab switcher: a ViewPager with two fixed pages, each a TabSwitcherFragment set to
 * regular or incognito tabs, opened on the page chosen in onCreate.
 */
package com.seldedex.mobile.browser.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.seldedex.mobile.browser.BaseActivity;
import com.seldedex.mobile.browser.multilaser.R;

/**
 * The tab switcher screen for layouts without a tab drawer: page 0 lists the regular tabs, page 1
 * the incognito tabs. It opens on the page stored in the "settings" pref
 * tabSwitcherCurrentPosition, or else on the page of the isIncognito extra.
 */
public class TabSwitcherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean incognito = getIntent().getBooleanExtra("isIncognito", false);
        // A stored position wins over the extra, which only sets the default: stored 0 with
        // isIncognito true still opens page 0, while nothing stored with isIncognito true opens
        // page 1.
        int position = getSharedPreferences("settings", 0)
                .getInt("tabSwitcherCurrentPosition", incognito ? 1 : 0);
        ViewPager pager = (ViewPager) findViewById(R.id.tab_switcher_pager);
        pager.setAdapter(new SwitcherPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tab_switcher_activity;
    }

    /**
     * The up arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, finishes the screen and is reported as handled.
        finish();
        return true;
    }

    private final class SwitcherPagerAdapter extends FragmentPagerAdapter {
        SwitcherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            TabSwitcherFragment fragment = new TabSwitcherFragment();
            // Page 1 lists incognito tabs, page 0 regular ones. The mode is set before the
            // fragment is attached, so its refreshTabs has no adapter to notify yet.
            fragment.setIncognitoMode(position == 1);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 1 ? R.string.tab_switcher_incognito : R.string.tab_switcher_tabs);
        }
    }
}

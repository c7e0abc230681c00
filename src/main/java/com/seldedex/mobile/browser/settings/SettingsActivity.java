package com.seldedex.mobile.browser.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.seldedex.mobile.browser.BaseActivity;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

/**
 * Hosts the general, privacy and advanced settings pages in a pager with a sliding tab strip.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager pager = (ViewPager) findViewById(R.id.settings_viewpager);

        SettingsPagerAdapter adapter = new SettingsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The limit equals the page count of 3, so all three fragments stay alive and switching
        // tabs never recreates them.
        pager.setOffscreenPageLimit(adapter.b());

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabColorizer(new TabColorizer(this));
        tabLayout.setCustomTabView(R.layout.tab_sliding_item);
        tabLayout.setDistributeEvenly(true);
        // Give the SlidingTabLayout the ViewPager
        tabLayout.setViewPager(pager);
    }

    /**
     * Both tab lists are saved every time settings leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        TabManager tm = TabManager.getInstance();
        tm.getTabs(false).saveState(this);
        tm.getTabs(true).saveState(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.settings;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        finish();
        return true;
    }

    private final class SettingsPagerAdapter extends android.support.v4.app.aa {
        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page count. a(int) and b(int) must cover exactly positions 0 to this count minus one.
         */
        @Override
        public final int b() {
            return 3;
        }

        @Override
        public final Fragment a(int position) {
            // Positions outside 0 to 2 return null. A new page needs a case here, a title in
            // b(int) and a higher count.
            if (position == 0) {
                return new GeneralSettingsFragment();
            } else if (position == 1) {
                return new PrivacySettingsFragment();
            } else if (position == 2) {
                return new AdvancedSettingsFragment();
            } else {
                return null;
            }
        }

        @Override
        public final CharSequence b(int position) {
            final Resources res = SettingsActivity.this.getResources();

            switch (position) {
                case 0:
                    return res.getString(R.string.settings_tab_general);
                case 1:
                    return res.getString(R.string.settings_tab_privacy);
                case 2:
                    return res.getString(R.string.settings_tab_advanced);
                default:
                    return null;
            }
        }
    }

}

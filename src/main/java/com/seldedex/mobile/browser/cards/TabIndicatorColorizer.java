/*
 * Gives the sliding tab strip one indicator color for every tab position, read from resources
 * through the owner's activity.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v4.content.ContextCompat;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

final class TabIndicatorColorizer implements SlidingTabLayout.TabColorizer {
    final StartPageTabs owner;

    TabIndicatorColorizer(StartPageTabs startPageTabs) {
        owner = startPageTabs;
    }

    @Override
    public final int getIndicatorColor(int i) {
        return ContextCompat.getColor(owner.activity, R.color.indicator_color);
    }
}

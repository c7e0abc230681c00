/*
 * Makes the ad pager wrap around: once a scroll settles on the first or last page, it jumps
 * without animation to a matching inner page, and every settled scroll adds one to the session's
 * sdAdViewCount stat.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v4.view.ViewPager;

import com.seldedex.mobile.browser.analytics.UsageTracker;

final class AdPageChangeListener implements ViewPager.OnPageChangeListener {
    final SpeedDialAdCard.SpeedDialAdapter host;
    final SpeedDialAdCard owner;

    AdPageChangeListener(SpeedDialAdCard.SpeedDialAdapter host, SpeedDialAdCard owner) {
        this.host = host;
        this.owner = owner;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int count = host.getCount();
            int currentPos = owner.pager.getCurrentItem();
            // With count 5 (pages 0 to 4), settling on 0 jumps to page 3 and settling on 4 jumps
            // to page 1; pages 1 to 3 are left where they are.
            if (currentPos == 0) {
                owner.pager.setCurrentItem(count - 2, false);
            } else if (currentPos == count - 1) {
                owner.pager.setCurrentItem(1, false);
            }
            UsageTracker.getInstance().incrementSessionStat("sdAdViewCount");
        }
    }
}

package com.seldedex.mobile.browser.cards;

import android.support.v4.view.ViewPager;

/**
 * Tracks page selection to move cardOffset and re-report impressions.
 */
final class HumorPageChangeListener implements ViewPager.OnPageChangeListener {
    final HumorCard card;

    HumorPageChangeListener(HumorCard card) {
        this.card = card;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        //nothing interesting happens here
    }

    @Override
    public final void onPageSelected(int position) {
        // position is the selected page. Page 2 at 3 per page sets cardOffset to 6 before reporting and
        // recolouring.
        card.cardOffset = card.cardsPerPage * position;
        card.registerFeeds();
        card.updatePageIndicator(card.pager.getCurrentItem());
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // nothing interesting happens here
    }
}

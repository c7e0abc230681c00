package com.seldedex.mobile.browser.cards;

import android.support.v4.view.ViewPager;

/**
 * Tracks page selection to move cardOffset and re-report impressions.
 */
final class HumorPageChangeListener implements ViewPager.e {
    final HumorCard card;

    HumorPageChangeListener(HumorCard card) {
        this.card = card;
    }

    @Override
    public final void a(int i, float v, int i1) {
        //nothing interesting happens here
    }

    @Override
    public final void b(int i) {
        // i is the selected page. Page 2 at 3 per page sets cardOffset to 6 before reporting and
        // recolouring.
        card.cardOffset = card.cardsPerPage * i;
        card.registerFeeds();
        card.updatePageIndicator(card.pager.getCurrentItem());
    }

    @Override
    public final void a(int i) {
        // nothing interesting happens here
    }
}

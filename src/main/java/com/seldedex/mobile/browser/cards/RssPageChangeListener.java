package com.seldedex.mobile.browser.cards;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * This page change listener is for Rss view. It shows the back to first button away from the first page,
 * controls the auto scroll and tracks the selected item.
 * 
 */
final class RssPageChangeListener implements ViewPager.OnPageChangeListener {
    final RssPagerCard.RssPagerAdapter adapter;
    final RssPagerCard card;

    RssPageChangeListener(RssPagerCard.RssPagerAdapter adapter, RssPagerCard card) {
        this.adapter = adapter;
        this.card = card;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixel) {
    }

    /**
     * Dragging sets scrollPaused, so the next timer tick is skipped.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
        // 1: the user is dragging the pager
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            card.scrollPaused = true;
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Uses the pager's current item, not the position argument.
        if (card.viewPager.getCurrentItem() != 0) {
            card.backToFirstButton.setVisibility(View.VISIBLE);
        } else {
            card.backToFirstButton.setVisibility(View.GONE);
        }

        // When reach to the list end, stop auto scroll
        if (position == card.items.size()) {
            card.stopAutoScroll();
        } else {
            // Otherwise make sure the auto scroll is running.
            card.startAutoScroll();
        }

        // Records an impression for every selected page, whether manual or auto-scrolled.
        card.trackItem(position);
    }
}

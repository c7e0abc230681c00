package com.seldedex.mobile.browser.cards;

import android.view.View;

/**
 * This click listener is to update the RSS feeds when the new feeds show up.
 *
 */
final class RssUpdateClickListener implements View.OnClickListener {
    final RssPagerCard.RssPagerAdapter adapter;
    final RssPagerCard card;

    RssUpdateClickListener(RssPagerCard.RssPagerAdapter adapter, RssPagerCard card) {
        this.adapter = adapter;
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        // pendingItems is not cleared and still references the shown list.
        card.items = card.pendingItems;
        card.hasPendingUpdate = false;
        card.pagerAdapter.notifyDataSetChanged();
        // Skips the next timer tick so scrolling does not move right after the jump.
        card.scrollPaused = true;
        card.viewPager.setCurrentItem(0);
        // Restarts the 60 s throttle used by onDataChanged and onPageChanged.
        card.lastUpdateTime = System.currentTimeMillis();
    }
}

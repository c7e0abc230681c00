/*
 * Receives the listener's data-change callback and hands the feed URL and newest publication date,
 * unchanged, to RssCard.onDataChanged.
 */
package com.seldedex.mobile.browser.cards;

import com.seldedex.mobile.browser.rss.RSSDataChangeListener;

/**
 * This class forwards RSS data changed event to RssCard
 *
 */
final class RssDataForwarder implements RSSDataChangeListener.OnRSSDataChangeListener {
    final RssCard card;

    RssDataForwarder(RssCard card) {
        this.card = card;
    }

    @Override
    public final void onRSSDataChanged(String feedUrl, String latestPubDate) {
        card.onDataChanged(feedUrl, latestPubDate);
    }
}

/*
 * Orders feed Items by the position of their feed URL in the card's feedUrls list, so items follow
 * the configured feed order.
 */
package com.seldedex.mobile.browser.cards;

import com.seldedex.mobile.browser.cards.HumorCard.FeedLoadTask;
import com.seldedex.mobile.browser.rss.Item;

import java.util.Comparator;

final class FeedOrderComparator implements Comparator {

    final FeedLoadTask owner;

    FeedOrderComparator(FeedLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        Item item1 = (Item) object1;
        Item item2 = (Item) object2;
        // Example: indices 2 and 0 give 2, which places item1 after item2; a URL missing from the
        // list gets -1 and sorts first.
        return owner.card.feedUrls.indexOf(item1.getFeedUrl()) - owner.card.feedUrls.indexOf(item2.getFeedUrl());
    }
}

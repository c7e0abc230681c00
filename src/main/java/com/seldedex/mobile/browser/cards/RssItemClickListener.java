package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.UrlOpener;
import com.seldedex.mobile.browser.analytics.UsageTracker;

/**
 * This click listener is for each RSS content item. A clicked item's URL is passed on and tracked.
 *
 */
final class RssItemClickListener implements View.OnClickListener {
    final RssPagerCard card;

    RssItemClickListener(RssPagerCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(View view) {
        // Pages carry their item link as the tag. The context must implement
        // UrlOpener, and false is written under the link.
        if (view.getTag() != null) {
            ((UrlOpener) card.context).openUrl((String) view.getTag(), false);
            // The pager index is 0-based, so index 0 is reported as 1.
            int position = card.viewPager.getCurrentItem() + 1;
            UsageTracker.getInstance().recordClick(card.cardId, (String) view.getTag(), position);
        }
    }
}

/*
 * Handles a tap on a comic image: reads the ImageTag stored on the view, records the click with
 * the card id and source name, then opens the image in a popup.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.cards.HumorCard.ComicPagerAdapter;

final class CounterClickListener implements View.OnClickListener {

    final ComicPagerAdapter holder;

    CounterClickListener(ComicPagerAdapter holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        ComicPagerAdapter.ImageTag tag = (ComicPagerAdapter.ImageTag) v.getTag();
        // The tag index is zero-based but is reported one-based, so the first image reports 1.
        int index = tag.index + 1;
        UsageTracker.getInstance().recordClick(holder.card.cardId, tag.sourceName, index);
        holder.card.showImagePopup(tag.imageUrl);
    }
}

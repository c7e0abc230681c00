package com.seldedex.mobile.browser.cards;

import android.view.View;

/**
 * Any click on the bound view simply triggers the card's refresh.
 */
final class RefreshClickListener implements View.OnClickListener {

    final ComicPagerAdapter holder;

    RefreshClickListener(ComicPagerAdapter holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        holder.card.onRefresh();
    }
}

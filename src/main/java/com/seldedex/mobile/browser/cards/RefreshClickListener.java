/*
 * Click listener for a comic pager view that passes the tap on to the owning card's onRefresh.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.cards.HumorCard.ComicPagerAdapter;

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

package com.seldedex.mobile.browser.cards;

import android.view.View;

/**
 * This click listener control the back to first button. It will move the view to the first item.
 * 
 */
final class BackToFirstClickListener implements View.OnClickListener {
    final RssPagerCard card;

    BackToFirstClickListener(RssPagerCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(View view) {
        // Set before jumping so the next timer tick skips its step instead of moving off the first
        // page.
        card.scrollPaused = true;
        card.viewPager.setCurrentItem(0);
    }
}

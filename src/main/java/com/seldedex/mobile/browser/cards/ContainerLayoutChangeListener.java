/*
 * Hooks SpeedDialFragment.onTabShown to layout changes of whatever view this listener is added to,
 * without regard to which bounds moved.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

/**
 * Each layout of the cards container checks again whether a card is visible, so the loading text
 * gives way to the cards as soon as one shows.
 */
final class ContainerLayoutChangeListener implements View.OnLayoutChangeListener {
    final SpeedDialFragment owner;

    ContainerLayoutChangeListener(SpeedDialFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The eight bounds are ignored, and onTabShown runs on each call, so it can run many times
        // over the fragment's life.
        owner.onTabShown();
    }
}

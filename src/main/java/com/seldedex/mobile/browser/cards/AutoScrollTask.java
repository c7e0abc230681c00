package com.seldedex.mobile.browser.cards;

/**
 * This Runnable moves the pager to the next item while the card is shown, otherwise it stops the auto scroll.
 *
 */
final class AutoScrollTask implements Runnable {
    final RssPagerCard.ScrollTimerTask timerTask;
    final RssPagerCard card;

    AutoScrollTask(RssPagerCard.ScrollTimerTask timerTask, RssPagerCard card) {
        this.timerTask = timerTask;
        this.card = card;
    }

    @Override
    public final void run() {
        // Runs on the UI thread. Once the card is not shown, the timer is cancelled until
        // startAutoScroll runs again.
        if (!card.isShown()) {
            card.stopAutoScroll();
        } else {
            // The target is always one page past the current one.
            int currentItem = card.viewPager.getCurrentItem();
            card.viewPager.setCurrentItem(currentItem + 1, true);
        }
    }
}

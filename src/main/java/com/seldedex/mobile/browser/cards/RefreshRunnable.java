/*
 * Restores a HumorCard's pager after onCardShown, then attaches the page listener again.
 */
package com.seldedex.mobile.browser.cards;

final class RefreshRunnable implements Runnable {
    final HumorCard card;

    RefreshRunnable(HumorCard card) {
        this.card = card;
    }

    @Override
    public final void run() {
        card.buildPageIndicator(card.pagerAdapter.getCount());
        // Snaps cardOffset to the start of its page; offset 7 at 3 per page gives page 2 and
        // offset 6.
        int page = card.cardOffset / card.cardsPerPage;
        card.cardOffset = card.cardsPerPage * page;

        card.pager.setCurrentItem(page);
        card.updatePageIndicator(page);
        card.registerFeeds();

        card.pager.addOnPageChangeListener(card.pageListener);
    }
}

/*
 * Runnable posted by BaseAdCard.onPageChanged that calls the card's reloadAds on a later pass of
 * the UI thread.
 */
package com.seldedex.mobile.browser.cards;

final class AdReloadRunnable implements Runnable {
	final BaseAdCard card;

	AdReloadRunnable(BaseAdCard card) {
		this.card = card;
	}

	@Override
	public final void run() {
		card.reloadAds();
	}
}

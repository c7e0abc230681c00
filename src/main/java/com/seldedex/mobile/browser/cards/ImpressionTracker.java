/*
 * Delayed check that runs about a second after scheduleImpression. If the ad slot is still
 * unreported, the host tab is selected and the view is still visible in the scroll view, it
 * records one impression and marks the slot.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.UrlUtils;
import com.seldedex.mobile.browser.multilaser.R;

final class ImpressionTracker implements Runnable {

	final BaseAdCard card;
	final View adView;
	final int position;

	public ImpressionTracker(BaseAdCard card, int pos, View adView) {
		this.card = card;
		this.position = pos;
		this.adView = adView;
	}

	@Override
	public final void run() {
		if (!this.card.impressionReported[position]) {
			if (this.card.host.isTabSelected()) {
				if (UrlUtils.isVisibleInScrollView(adView, this.card
						.scrollView)) {
					new StringBuilder("trackImpression: Reporting Impression for Ad : ")
							.append(((TextView) adView
									.findViewById(R.id.native_title)).getText());
					this.card.adLogger.recordImpression();
					this.card.impressionReported[this.position] = true;
					// Once every slot is true, allReported is set, and onCardHidden stops
					// rescheduling checks.
					card.checkAllReported();
				}
			}
		}
	}
}

/*
 * Handles the interstitial's continue button. It removes the interstitial through the view's
 * context, which must implement BrowserViewCallbacks, and then logs a "skip" funnel step.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.ads.AdLogger;
import com.seldedex.mobile.browser.BrowserViewCallbacks;

final class SkipClickListener implements View.OnClickListener {

	final InterstitialView interstitialView;

	SkipClickListener(InterstitialView interstitialView) {
		super();
		this.interstitialView = interstitialView;
	}

	@Override
	public final void onClick(View view) {
		((BrowserViewCallbacks) view.getContext()).removeInterstitial();
		AdLogger adLogger = interstitialView.adLogger;
		// Funnel steps require a recorded request first; checkArgument enforces this.
		AdLogger.checkArgument(adLogger.recordRequested,
				"recordRequest must be called before any other ad logger methods: "
						+ adLogger.adUnitName);
		// Same logging path as opt-out, differing only in the step name.
		adLogger.logFunnelStep("skip");
	}
}

/*
 * Handles the opt-out button. It closes the interstitial through the view's context, which must be
 * an activity implementing BrowserViewCallbacks. It then marks the cached entry as opted out in
 * memory and in preferences, and logs an "opt-out" funnel step.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.seldedex.ads.AdLogger;
import com.seldedex.mobile.browser.BrowserViewCallbacks;

/**
 * Click listener for opt Out button
 */
final class OptOutClickListener implements View.OnClickListener {

	final InterstitialView interstitialView;

	OptOutClickListener(InterstitialView interstitialView) {
		super();
		this.interstitialView = interstitialView;
	}

	@Override
	public final void onClick(View view) {
		((BrowserViewCallbacks) view.getContext()).removeInterstitial();

		// disable this for this particular cache entry
		InterstitialCache.CachedAd cachedAd = interstitialView.cachedAd;
		// Persisted under the same optOutKey that both CachedAd constructors read, so the flag
		// survives a restart.
		cachedAd.optedOut = true;

		final Context ctx = InterstitialCache
				.getContext(InterstitialCache.getInstance(view.getContext()));
		final SharedPreferences.Editor editor = ctx.getSharedPreferences(
				InterstitialCache.PREFS_NAME, Context.MODE_PRIVATE).edit();

		editor.putBoolean(cachedAd.optOutKey(), cachedAd.optedOut);
		editor.apply();

		AdLogger adLogger = interstitialView.adLogger;
		// The funnel step is logged only after checkArgument has checked that a request was
		// recorded on this logger.
		AdLogger.checkArgument(adLogger.recordRequested,
				"recordRequest must be called before any other ad logger methods: "
						+ adLogger.adUnitName);
		adLogger.logFunnelStep("opt-out");
	}
}

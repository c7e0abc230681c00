/*
 * Loads a single native ad for one cached interstitial entry and wires skip, opt-out and install
 * handlers onto it. The constructor builds a loader limited to one ad and the interstitial layout,
 * takes its placer and starts loading. onAdLoaded then builds the view for position 0. getAdView
 * returns that view, or null before any ad arrives, and shows or hides the opt-out button by
 * comparing the entry's show count with the cache's minImpressions.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.seldedex.ads.AdLogger;
import com.seldedex.mobile.browser.nativead.NativeAdLoader;
import com.seldedex.mobile.browser.multilaser.R;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubStreamAdPlacer;

/**
 * Native ad view shown as an interstitial for a cached ad entry.
 */
public class InterstitialView implements MoPubNativeAdLoadedListener {

	public final InterstitialCache.CachedAd cachedAd;
	static final String TAG = InterstitialView.class.getSimpleName();
	private final ViewGroup container;
	private final Context appContext;

	private View adView;
	MoPubStreamAdPlacer adPlacer;
	final AdLogger adLogger;

	public InterstitialView(Context context, InterstitialCache.CachedAd cachedAd) {
		this.appContext = context.getApplicationContext();
		this.cachedAd = cachedAd;
		// The container stays null, so the placer builds the view without a parent.
		this.container = null;

		NativeAdLoader adLoader = new NativeAdLoader(context,
				this.cachedAd.adUnitId, this.cachedAd.adUnitName, 1, this);
		adLogger = adLoader.adLogger;

		// -1 marks the call-to-action and privacy-icon bindings this layout does not use, and the
		// null map adds no custom bindings.
		adLoader.setViewBinder(R.layout.interstitial_mopub, R.id.app_name,
				R.id.app_description, -1, R.id.app_image, R.id.app_icon,
				-1, null);

		adPlacer = adLoader.getAdPlacer();
		// Loading starts at once. The view becomes available only through onAdLoaded.
		adLoader.loadAds();
	}

	@Override
	public void onAdLoaded(int position) {
		loadAd();
	}

	@Override
	public void onAdRemoved(int position) {
	}

	/**
	 * Return the loaded AdView instance else null
	 */
	public final View getAdView(boolean autoLoad) {
		// With autoLoad, the view is rebuilt from the placer and its listeners are rewired, even
		// if a view already exists.
		if (autoLoad)
			loadAd();

		if (adView != null) {
			boolean isOptOutEnb = false;

			// check if opt out condition met
			InterstitialCache cache = InterstitialCache.getInstance(appContext);
			InterstitialCache.CachedAd ad = cachedAd;
			if (ad != null) {
				// Example with minImpressions 3: show counts 0 to 2 hide opt-out, and 3 or more
				// show it.
				if (ad.showCount >= cache.minImpressions)
					isOptOutEnb = true;
			}

			adView.findViewById(R.id.app_action_optout).setVisibility(
					isOptOutEnb ? View.VISIBLE : View.GONE);
		}
		return adView;
	}

	/**
	 * Load the AdView instance for MopubNatives and attach tap click listeners.
	 */
	private void loadAd() {
		// Always position 0, since the loader was created for exactly one ad.
		adView = adPlacer.getAdView(0, null, container);
		if (adView != null) {
			adView.findViewById(R.id.app_action_continue).setOnClickListener(
					new SkipClickListener(this));
			adView.findViewById(R.id.app_action_optout).setOnClickListener(
					new OptOutClickListener(this));
			adView.findViewById(R.id.app_action_install).setOnTouchListener(
					new InstallTouchListener(this));

			// disable click
			adView.findViewById(R.id.app_main_layout)
					.setOnClickListener(null);
			adView.findViewById(R.id.app_content_layout).setOnClickListener(
					null);
			adView.findViewById(R.id.app_promoted).setOnClickListener(null);
			adView.findViewById(R.id.app_name).setOnClickListener(null);
			adView.findViewById(R.id.app_image).setOnClickListener(null);
			adView.findViewById(R.id.app_description).setOnClickListener(null);
			adView.findViewById(R.id.app_icon).setOnClickListener(null);
			adView.findViewById(R.id.app_button_container).setOnClickListener(
					null);
		}
	}
}

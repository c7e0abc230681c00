package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldedex.ads.AdLogger;
import com.seldedex.android.support.net.NetworkUtils;
import com.seldedex.mobile.browser.nativead.NativeAdLoader;
import com.seldedex.mobile.browser.util.BrowserHost;
import com.seldedex.mobile.browser.util.UrlUtils;
import com.seldedex.mobile.browser.multilaser.R;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubStreamAdPlacer;

import java.util.HashMap;

/**
 * Base card that loads up to maxAds native ads and reports one impression per ad position once its
 * view stays visible for a second.
 */
public class BaseAdCard extends LinearLayout implements SpeedDialCardHost,
		CardLifecycle, MoPubNativeAdLoadedListener {

	protected NativeAdLoader adLoader;
	protected BrowserHost host;
	protected MoPubStreamAdPlacer adPlacer;

	protected int loadedCount;
	private int layoutRes;
	private int cardViewId;
	private int itemLayoutRes;
	private CardView cardView;
	AdLogger adLogger;
	protected ViewGroup container;
	private boolean paused;

	protected boolean hidden;
	private long lastRefreshTime;
	protected boolean refreshPending;
	ScrollView scrollView;

	/**
	 * List of booleans to indicate whether the impression was reported for the
	 * corresponding ad. The size of this array is equal to the maximum number
	 * of ads of this card. The impressions have been reported when all the
	 * entries in this array are true.
	 */
	protected boolean[] impressionReported;
	private boolean allReported;

	protected int maxAds;
	private int refreshInterval;
	private String adUnitId;
	private String adUnitName;

	public BaseAdCard(Context context, Bundle bundle, BrowserHost browserHost,
			int mainLayoutRes, int itemRes, int cardViewId) {
		super(context);
		// All setup needs the bundle. With null, adLoader, adPlacer, host and impressionReported
		// stay null.
		if (bundle != null) {
			this.adUnitId = bundle.getString("adUnitId");
			this.adUnitName = bundle.getString("adUnitName");
			// getInt gives 0 for a missing key, so maxAds and refreshInterval default to 0.
			this.maxAds = bundle.getInt("maxAds");
			this.refreshInterval = bundle.getInt("refreshInterval");
			this.layoutRes = mainLayoutRes;
			this.cardViewId = cardViewId;
			this.itemLayoutRes = itemRes;

			// get the layout inflater from context root
			LayoutInflater inflater = LayoutInflater.from(context);

			// inflate view based on given layout id after attaching root
			inflater.inflate(layoutRes, this);

			// get the card view ref from inflated layout
			cardView = (CardView) findViewById(this.cardViewId);
			this.adLoader = new NativeAdLoader(context, adUnitId, adUnitName,
					maxAds, this);

			adLogger = adLoader.adLogger;
			adLoader.setViewBinder(itemLayoutRes, R.id.native_title,
					R.id.native_text, R.id.native_cta, getMainImageId(),
					R.id.native_icon_image, R.id.native_privacy_icon,
					getCustomAttrMap());

			// setupAdPlacer also runs before the subclass constructor body.
			setupAdPlacer();
			// Stays hidden until onPageChanged finds the card active.
			setVisibility(View.GONE);

			// One flag per ad position, all false at start.
			impressionReported = new boolean[maxAds];

			this.host = browserHost;
			// host must be non-null; its scroll view is used for every visibility check.
			this.scrollView = host.getScrollView();
		}
	}

	/**
	 * Use this method to provide a main image view binding if the adunit
	 * contains of one.
	 */
	protected int getMainImageId() {
		return -1;
	}

	/**
	 * get the custom attribute hash map to set any custom view bindings
	 */
	protected HashMap<String, Integer> getCustomAttrMap() {
		return null;
	}

	/**
	 * Initialize the moPub adPlacer
	 */
	protected void setupAdPlacer() {
		adPlacer = adLoader.getAdPlacer();
	}

	// common helpers

	protected void refreshLayout() {
		requestLayout();
	}

	protected boolean isActive() {
		return !hidden;
	}

	protected void reloadAds() {
		if (container != null) {
			int count = container.getChildCount();
			for (int i = 0; i < count; i++) {
				// The child index is used as the ad position.
				scheduleImpression(container.getChildAt(i), i);
			}
		}
	}

	protected final void scheduleImpression(View adView, int pos) {
		// Needs at least one loaded ad and a position in 0..maxAds-1. Already reported positions
		// and off-screen views are skipped.
		if (adView != null && loadedCount > 0) {
			if (pos >= 0 && pos < maxAds) {
				if (!impressionReported[pos]) {
					if (UrlUtils.isVisibleInScrollView(adView, scrollView)) {
						// Checked again after 1000 ms, so an impression counts only if the view is
						// still visible then. Repeated calls may queue several checks; the
						// reported flag filters them when they run.
						new Handler().postDelayed(
								new ImpressionTracker(this, pos, adView), 1000);
					}
				}
			}
		}
	}

	protected final void checkAllReported() {
		for (boolean b : impressionReported) {
			if (!b) {
				return;
			}
		}
		// Once true it stays true. onAdLoaded clears position flags but not this one, so
		// onCardHidden stops rescheduling.
		allReported = true;
	}

	protected final void bindAdViews(View adView) {
		adLoader.styleView(adView, R.id.native_title);
		adLoader.styleView(adView, R.id.native_text);
		adLoader.styleView(adView, R.id.native_cta);
		adLoader.styleView(adView, R.id.native_icon_image);
		adLoader.styleView(adView, R.id.native_main_image);
	}

	protected ViewGroup getContainer() {
		return container;
	}

	@Override
	public void onAdLoaded(int position) {
		View view = adPlacer.getAdView(position, null, getContainer());
		if (view != null) {
			if (container != null) {

				// After a refresh, the first arriving ad clears the old views and restarts the
				// count before it is added.
				if (refreshPending) {
					container.removeAllViews();
					onPageChanged(0);
					refreshPending = false;
					loadedCount = 0;
				}

				// Replaces any view already at this position, keeping one child per ad.
				if (container.getChildAt(position) != null) {
					container.removeViewAt(position);
				}
				container.addView(view, position);

				// reset impression reported status while
				// loading ad at this position
				impressionReported[position] = false;

				TextView tv = (TextView) view.findViewById(R.id.native_text);

				// Hides the body text when the ad has none.
				if (tv != null)
					if (TextUtils.isEmpty(tv.getText()))
						tv.setVisibility(View.GONE);
					else
						tv.setVisibility(View.VISIBLE);

				bindAdViews(view);
			}
		}
		// Counted even when no view or container is available.
		loadedCount++;
		refreshLayout();
		onPageChanged(0);
	}

	// Card lifecycle methods

	@Override
	public final void setEditable(boolean editable) {
		// ignore
	}

	@Override
	public final void onPageChanged(int flag) {
		if (!paused) {
			if (isActive()) {
				setVisibility(View.VISIBLE);
				// Impressions are scheduled later from the UI message queue, not inside this call.
				post(new AdReloadRunnable(this));
			} else {
				setVisibility(View.GONE);
			}

			// refresh when forced, on the first load, or when the refresh interval has elapsed;
			// without a refresh interval the ads load once
			if ((flag & 1) == 1 || lastRefreshTime == 0 || refreshInterval > 0
					&& System.currentTimeMillis() - lastRefreshTime > refreshInterval) {
				// Offline skips the refresh and keeps lastRefreshTime, so the next page change
				// tries again. refreshInterval is in milliseconds; 60000 reloads at most once a
				// minute. The first call always loads because lastRefreshTime starts at 0.
				if (NetworkUtils.isConnected(getContext())) {
					adLoader.loadAds();
					refreshPending = true;
					lastRefreshTime = System.currentTimeMillis();
				}
			}
		}
	}

	@Override
	public final void onCardShown() {
		refreshLayout();
	}

	@Override
	public CardView getCardView() {
		return cardView;
	}

	@Override
	public final void onRefresh() {
		hidden = false;
	}

	@Override
	public final void onPause() {
	}

	@Override
	public final void hideCard() {
		// Hides the card. onRefresh clears this, and the next page change shows the card again.
		hidden = true;
		UrlUtils.hide(this);
	}

	@Override
	public void onAdRemoved(int position) {
		loadedCount--;
		refreshLayout();
	}

	@Override
	public final void onResume() {
	}

	@Override
	public final void onCardEnabled() {
		// paused is set only by onCardDisabled. While it is set, onPageChanged does nothing.
		paused = false;
	}

	@Override
	public final void onCardDisabled() {
		paused = true;
	}

	@Override
	public final void onCardHidden() {
		// Keeps scheduling impressions on hide until every position is reported.
		if (!allReported) {
			reloadAds();
		}
	}

	@Override
	public final void onDestroy() {
		// The null check makes repeated onDestroy calls harmless; adPlacer is null afterwards.
		if (adPlacer != null) {
			adPlacer.clearAds();
			adPlacer.destroy();
			adPlacer = null;
		}
	}
}

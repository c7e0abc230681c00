/*
 * Ad card that shows its ads as pages of a ViewPager arranged to wrap around. The pager has maxAds
 * plus two pages: page 0 repeats the last ad, the final page repeats the first, and pages 1 to
 * maxAds show ads 0 to maxAds-1. pageViews tracks which page views currently exist, so reloadAds
 * can schedule an impression for the visible page. setupAdPlacer runs inside the base constructor,
 * before this constructor's body, which is why pageViews is created afterwards.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldedex.mobile.browser.util.BrowserHost;
import com.seldedex.mobile.browser.multilaser.R;

public final class SpeedDialAdCard extends BaseAdCard {

	ViewPager pager;
	private PagerAdapter pagerAdapter;

	public SpeedDialAdCard(Context context,
			Bundle bundle, BrowserHost browserHost) {
		super(context, bundle, browserHost, R.layout.speed_dial_mopub,
				R.layout.speed_dial_mopub_item, R.id.speed_dial_card);
		// Created after super returns, because the base constructor has already called
		// setupAdPlacer. Its capacity matches the page count.
		pageViews = new SparseArray<View>(maxAds + 2);
		this.container = null;
	}

	@Override
	protected final int getMainImageId() {
		return R.id.native_main_image;
	}

	@Override
	protected final void setupAdPlacer() {
		super.setupAdPlacer();
		// The layout is already inflated at this point, because the base constructor inflates it
		// before calling setupAdPlacer.
		pager = (ViewPager) findViewById(R.id.ads_viewpager);
		pagerAdapter = new SpeedDialAdapter(getContext());
		pager.setAdapter(pagerAdapter);
		// Page 1 holds the first ad. Page 0 is the wrap-around copy of the last ad.
		pager.setCurrentItem(1);
	}

	private SparseArray<View> pageViews;

	@Override
	protected final void reloadAds() {

		// No instantiated pages means there is no visible ad to track.
		if (pageViews.size() == 0)
			return;

		int current = pager.getCurrentItem();
		// Maps the page to its ad index. With maxAds 3, page 0 gives ad 2, page 4 gives ad 0, and
		// page 2 gives ad 1.
		int pos = current == 0 ? maxAds - 1
				: current == (maxAds + 1) ? 0 : current - 1;
		// Skips the impression when the current page has no ad view.
		if (pageViews.get(current) != null)
			scheduleImpression(pageViews.get(current), pos);
	}

	@Override
	public final void refreshLayout() {
		// Replaces the base requestLayout. notifyDataSetChanged, together with POSITION_NONE,
		// makes the pager rebuild every page from the current ads.
		pager.invalidate();
		if (pagerAdapter != null)
			pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public final boolean isActive() {
		// The card stays hidden until at least one ad has loaded.
		return (loadedCount > 0 && !hidden);
	}

	public final class SpeedDialAdapter extends PagerAdapter {

		private final int pageCount;
		private final Context context;

		public SpeedDialAdapter(Context context) {
			// Two extra pages hold the wrap-around copies.
			pageCount = maxAds + 2;
			this.context = context;
			pager.addOnPageChangeListener(new AdPageChangeListener(this, SpeedDialAdCard.this));
		}

		@Override
		public final int getCount() {
			return pageCount;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
			// Keeps pageViews in step with the pages the pager currently holds.
			pageViews.remove(position);
		}

		@Override
		public final boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			View view;

			// Uses the same page-to-ad mapping as reloadAds.
			if (position == 0)
				view = adPlacer.getAdView(maxAds - 1, null, container);
			else if (position == (maxAds + 1))
				view = adPlacer.getAdView(0, null, container);
			else
				view = adPlacer.getAdView(position - 1, null, container);

			// When the placer has no view for the ad, nothing is added and null is returned as the
			// page object.
			if (view != null) {
				container.addView(view);
				pageViews.put(position, view);
				int current = position;

				bindAdViews(view);
				ImageView privacyIcon = (ImageView) view
						.findViewById(R.id.native_privacy_icon);
				// Hides the privacy icon when no image was bound to it.
				if (privacyIcon != null && privacyIcon.getDrawable() == null) {
					privacyIcon.setVisibility(View.GONE);
				}

				// setup indicator

				LinearLayout dotIndicatorHolder = (LinearLayout) view
						.findViewById(R.id.dotIndicatorHolder);
				if (dotIndicatorHolder != null) {
					// Adds one dot per ad and selects the dot for the ad this page shows. For
					// example, page 0 with maxAds 3 selects dot 2.
					current = current == 0 ? maxAds - 1
							: current == maxAds + 1 ? 0 : current - 1;
					for (int i = 0; i < maxAds; i++) {
						ImageView dot = (ImageView) LayoutInflater.from(context)
								.inflate(R.layout.dot_indicator,
								dotIndicatorHolder, false);
						dot.setSelected(i == current);
						dotIndicatorHolder.addView(dot);
					}

				}
			}

			return view;
		}

		@Override
		public final int getItemPosition(Object object) {
			// Makes the pager destroy and recreate every page on each notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return null;
		}
	}
}

/*
 * Fragment that shows an app wall web page in one start-page tab. It has a loading text, a
 * no-internet text, and a second web view that follows ad clicks. The url and tabName arguments
 * set by newInstance drive its behaviour. onCreateView configures both web views and loads the url
 * if the device is connected. AppWallWebViewClient updates the visible state and forwards clicks
 * to clickHelperWebView, and the tab callbacks retry the load. showState switches which view is
 * visible and remembers the last state.
 */
package com.seldedex.mobile.browser.cards;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldedex.android.support.net.NetworkUtils;
import com.seldedex.mobile.browser.multilaser.R;

@SuppressLint("SetJavaScriptEnabled")
public class SuggestedAppFragment extends Fragment implements
		StartPageTabs.TabCallback {

	static final String TAG = SuggestedAppFragment.class.getSimpleName();
	private WebView adWebView;
	private TextView loadingText;
	private TextView noInternetText;
	private FrameLayout wallLayout;

	/**
	 * Starts at 0. Once it becomes 1 (page showing), showState ignores every later call, so the
	 * loading and error texts cannot return.
	 */
	private int viewState;
	WebView clickHelperWebView;

	/**
	 * The load methods read these arguments on every call, so the fragment needs them set through
	 * this factory.
	 */
	public static SuggestedAppFragment newInstance(String url, String tabName) {
		SuggestedAppFragment fragment = new SuggestedAppFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("tabName", tabName);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Shows the no-internet state when offline or when the web view is missing.
	 */
	private void loadUrlIfOnline(String url) {
		if (adWebView != null) {
			if (NetworkUtils.isConnected(getActivity())) {
				adWebView.loadUrl(url);
			} else {
				showState(-1);
			}
		} else {
			showState(-1);
		}
	}

	void showState(int state) {
		if (this.viewState != 1) {
			switch (state) {
			case -1: // show msg when no internet
				loadingText.setVisibility(View.GONE);
				adWebView.setVisibility(View.GONE);
				noInternetText.setVisibility(View.VISIBLE);
				break;

			case 0: // show loading msg, when page is loading
				loadingText.setVisibility(View.VISIBLE);
				adWebView.setVisibility(View.GONE);
				noInternetText.setVisibility(View.GONE);
				break;

			case 1: // show web view, once the page has started loading
				loadingText.setVisibility(View.GONE);
				adWebView.setVisibility(View.VISIBLE);
				noInternetText.setVisibility(View.GONE);
				break;
			}
			// A state number outside -1, 0 and 1 changes no visibility but is still stored.
			this.viewState = state;
		}
	}

	@Override
	public final void onTabShown() {
		// Retries only after a failure. A page that is loading or loaded is left alone.
		if (this.viewState == -1) {
			onTabScrolled(0);
		}
	}

	@Override
	public final void onTabHidden() {
		// Reloads the wall each time the tab is hidden, then sets horizontal padding from the card
		// margin dimension with no vertical padding.
		onTabScrolled(0);
		int padding = (int) getResources().getDimension(
				R.dimen.speeddial_card_margin_horizontal);
		wallLayout.setPadding(padding, 0, padding, 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		final View rootView = inflater.inflate(R.layout.suggested_app_wall,
				container, false);

		wallLayout = (FrameLayout) rootView.findViewById(R.id.app_wall_layout);
		loadingText = (TextView) rootView
				.findViewById(R.id.suggested_app_loading);
		noInternetText = (TextView) rootView
				.findViewById(R.id.suggested_app_no_internet);

		clickHelperWebView = (WebView) rootView
				.findViewById(R.id.app_click_helper);

		WebSettings clickHelperSettings = clickHelperWebView.getSettings();
		clickHelperSettings.setJavaScriptEnabled(true);

		// Clearing the cache, including disk files, makes each view creation fetch fresh content.
		clickHelperWebView.clearCache(true);

		clickHelperWebView.setWebChromeClient(new WebChromeClient());
		// This client passes intent and fallback URLs to UrlHandler.
		clickHelperWebView.setWebViewClient(new AppWallClickHelperClient(this,
				activity));

		adWebView = (WebView) rootView.findViewById(R.id.suggested_app_web_view);
		adWebView.clearCache(true);

		WebSettings settings = adWebView.getSettings();
		settings.setJavaScriptEnabled(true);

		adWebView.setWebChromeClient(new WebChromeClient());
		// This client sends every navigation of the wall into clickHelperWebView.
		adWebView.setWebViewClient(new AppWallWebViewClient(this));

		loadUrlIfOnline(getArguments().getString("url"));

		if (!NetworkUtils.isConnected(getActivity())) {
			showState(-1);
		}
		return rootView;
	}

	/**
	 * Selection changes are ignored. Loading follows the shown, hidden and scrolled callbacks
	 * instead.
	 */
	@Override
	public final void setTabSelected(boolean selected) {
	}

	@Override
	public final void onTabScrolled(int scrollY) {
		// scrollY is unused. Every call reloads the url from the start when online.
		loadUrlIfOnline(getArguments().getString("url"));
	}
}

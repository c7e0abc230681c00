/*
 * Web view client for the app wall page. It counts ad clicks per tab, hands every navigation to
 * the fragment's click-helper web view, and drives the fragment's loading, page and error states.
 */
package com.seldedex.mobile.browser.cards;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldedex.mobile.browser.analytics.UsageTracker;

final class AppWallWebViewClient extends WebViewClient {

	final SuggestedAppFragment fragment;

	AppWallWebViewClient(SuggestedAppFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The tab name is compared in lowercase, so "Games" also counts, and any name other than
		// games or apps counts nothing.
		String currentTabTag = fragment.getArguments().getString("tabName")
				.toLowerCase();

		if (currentTabTag.equals("games")) {
			UsageTracker.getInstance().incrementSessionStat(
					"gamesAdClickCount");
		}

		if (currentTabTag.equals("apps")) {
			UsageTracker.getInstance().incrementSessionStat(
					"appsAdClickCount");
		}

		fragment.clickHelperWebView.loadUrl(url);
		// Returning true keeps the wall on its own page while the helper view follows the link.
		return true;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// State 1 shows the web view. After that, showState ignores every later state.
		fragment.showState(1);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// State -1 shows the no-internet text, unless state 1 was already reached.
		fragment.showState(-1);
	}
}

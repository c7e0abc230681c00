package com.seldedex.mobile.browser.cards;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldedex.mobile.browser.util.UrlHandler;

final class AppWallClickHelperClient extends WebViewClient {

	final Activity activity;
	final SuggestedAppFragment fragment;

	AppWallClickHelperClient(SuggestedAppFragment fragment,
			Activity activity) {
		super();
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView web, String url) {
		// Returning true stops the helper from loading the URL itself. handleFallbackUrl is tried
		// only when handleIntentUrl returns false, and the helper loads the page only if both decline.
		return (UrlHandler.handleIntentUrl(activity, url) || UrlHandler.handleFallbackUrl(
				activity, url));
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}

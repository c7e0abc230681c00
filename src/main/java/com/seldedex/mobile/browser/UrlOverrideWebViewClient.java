/*
 * Routes intent and email links clicked in the consent web view to UrlHandler instead of loading
 * them in the view.
 */
package com.seldedex.mobile.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldedex.mobile.browser.util.UrlHandler;

final class UrlOverrideWebViewClient extends WebViewClient {
    final MainActivity activity;

    UrlOverrideWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled;
        // The email handler is tried only when the intent handler returns false. If either returns
        // true, the consent view reloads, and returning true stops the WebView from loading the
        // URL.
        if (!UrlHandler.handleIntentUrl(this.activity, url) && !UrlHandler.handleEmailUrl(this.activity, url)) {
            handled = false;
        } else {
            this.activity.consentWebView.reload();
            handled = true;
        }

        return handled;
    }
}

/*
 * Turns special link schemes into intents and starts them, reporting true only when an activity
 * was started. Any other scheme, a malformed intent URI or no app to take the intent yields false.
 */
package com.seldedex.mobile.browser.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Hands links that a web page cannot show itself (app intents, the app store, e-mail) to the apps
 * that open them.
 */
public final class UrlHandler {
    private UrlHandler() {
    }

    /**
     * Starts the app an "intent:" or "market:" link names.
     *
     * @return true if an app was started; false for other links and when no app takes the link.
     */
    public static boolean handleIntentUrl(Activity activity, String url) {
        Intent intent;
        try {
            if (url.startsWith("intent:")) {
                // A malformed URI throws URISyntaxException, which gives false below.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // A page must not reach the app's own private components through a link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else if (url.startsWith("market:")) {
                // market: links are wrapped as ACTION_VIEW on the same URI, with no changes.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                // Other schemes are not handled here.
                return false;
            }
        } catch (URISyntaxException e) {
            return false;
        }
        return start(activity, intent);
    }

    /**
     * Opens the web page that stands in for an app link no app took: the "browser_fallback_url" of
     * an "intent:" link, or the store's web page for a "market://details" link.
     *
     * @return true if the page was handed on.
     */
    public static boolean handleFallbackUrl(Activity activity, String url) {
        String fallback = null;
        try {
            if (url.startsWith("intent:")) {
                // Null when the link has no such extra, which ends in false.
                fallback = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getStringExtra("browser_fallback_url");
            } else if (url.startsWith("market://details?")) {
                // The query is carried over still encoded, e.g. "id=x" from the market link
                // becomes the web page's query.
                fallback = "https://play.google.com/store/apps/details?" + Uri.parse(url).getEncodedQuery();
            }
        } catch (URISyntaxException e) {
            return false;
        }
        return fallback != null && start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
    }

    /**
     * Opens the e-mail app for a "mailto:" link.
     *
     * @return true if an app was started.
     */
    public static boolean handleEmailUrl(Activity activity, String url) {
        // The scheme check short-circuits, so other links never reach start.
        return url.startsWith("mailto:") && start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

/*
 * Wraps the page name in a one-entry map and logs it through the shared Analytics, so it reaches
 * the EventListener and the tracking URL like any other event.
 */
package com.seldedex.android.support.reporting;

import android.content.Context;

import com.seldedex.android.support.Analytics;

import java.util.HashMap;
import java.util.Map;

/** Reports that a page of the app was shown, as a "PageView" event naming the page. */
public final class PageViewTracker {
    public static void trackPage(Context context, String page) {
        Map<String, String> properties = new HashMap<>();
        properties.put("page", page);
        Analytics.getInstance(context).logEvent(context, "PageView", properties);
    }
}

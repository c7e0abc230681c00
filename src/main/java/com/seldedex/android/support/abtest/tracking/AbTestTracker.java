/*
 * Turns each Integer count into its decimal text and logs the result through Analytics.logEvent
 * under the given event name. Every getInstance call makes a new tracker holding the context it
 * was given.
 */
package com.seldedex.android.support.abtest.tracking;

import android.content.Context;

import com.seldedex.android.support.Analytics;

import java.util.HashMap;
import java.util.Map;

/** Sends the counters an A/B test compares as one event, each count as a parameter. */
public final class AbTestTracker {
    private final Context context;

    private AbTestTracker(Context context) {
        this.context = context;
    }

    public static AbTestTracker getInstance(Context context) {
        return new AbTestTracker(context);
    }

    public void trackEvent(String name, Map<String, Integer> counts) {
        Map<String, String> properties = new HashMap<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // String.valueOf turns a null count into the text "null" instead of throwing; a null
            // counts map throws NullPointerException.
            properties.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Analytics.getInstance(context).logEvent(context, name, properties);
    }
}

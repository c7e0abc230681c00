/*
 * Each getInstance call makes a new wrapper, but every wrapper's tracker is the same shared
 * Analytics.
 */
package com.seldedex.android.support;

import android.content.Context;

/** The analytics entry point that the content cards use: {@link #tracker} is the app's Analytics. */
public final class AnalyticsManager {
    public final Analytics tracker;

    private AnalyticsManager(Analytics tracker) {
        this.tracker = tracker;
    }

    public static AnalyticsManager getInstance(Context context) {
        return new AnalyticsManager(Analytics.getInstance(context));
    }
}

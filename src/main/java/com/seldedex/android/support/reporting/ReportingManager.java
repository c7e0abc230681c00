/*
 * A lazily created, process-wide instance holds firstSearchLogged, which lives only in memory and
 * resets with the process. logEvent is static and forwards the event to Analytics with no
 * parameters.
 */
package com.seldedex.android.support.reporting;

import android.content.Context;

import com.seldedex.android.support.Analytics;

/**
 * One-off app events (FIRST_SEARCH, USER_CONSENT) and the process-wide note that the first search
 * has been reported.
 */
public final class ReportingManager {
    private static ReportingManager instance;

    public boolean firstSearchLogged;

    /**
     * synchronized so that concurrent first calls share one instance and one flag.
     */
    public static synchronized ReportingManager getInstance() {
        if (instance == null) {
            instance = new ReportingManager();
        }
        return instance;
    }

    /** Sends the event without parameters; method names the caller's report and is not sent. */
    public static void logEvent(Context context, String event, String method) {
        Analytics.getInstance(context).logEvent(context, event, null);
    }
}

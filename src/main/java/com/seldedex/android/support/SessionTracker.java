/*
 * Counts activities started minus stopped. A count rising from 0 opens a session and a count
 * falling to 0 closes it, and both are reported through Analytics.trackEvent with an "action"
 * parameter. The recreating flag carries a configuration change from one activity's stop to its
 * replacement's start, so a rotation neither ends nor restarts the session. The heartbeat time is
 * kept in APN_SUPPORT_PREFS, so at most one Heartbeat goes out per day across all sessions.
 */
package com.seldedex.android.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.seldedex.android.support.reporting.ReportingEventType;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks the app's sessions for Analytics: a session starts when the first activity starts and
 * ends (END_CLOSED) when the last one stops, other than for a rotation. A session start also
 * sends the daily Heartbeat.
 */
final class SessionTracker implements Application.ActivityLifecycleCallbacks {
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;
    private final Analytics analytics;
    private int startedActivities;
    /** Whether the last activity stopped only to be made again for a new configuration (a rotation). */
    private boolean recreating;

    SessionTracker(Analytics analytics) {
        this.analytics = analytics;
    }

    private void send(Context context, ReportingEventType type, String action) {
        Map<String, String> properties = new HashMap<>();
        if (action != null) {
            properties.put("action", action);
        }
        // trackEvent sends the enum constant's name as the event name.
        analytics.trackEvent(context, type, properties);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only a start from zero counts. On a
        // rotation the stop takes the count from 1 to 0 with recreating true, and the new
        // activity's start from 0 to 1 is then silent.
        if (startedActivities++ == 0 && !recreating) {
            send(activity, ReportingEventType.ApplicationSession, "START");
            android.content.SharedPreferences prefs = activity.getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            // With no saved time the default is 0, so the first session ever always sends a
            // Heartbeat. After that, more than 86,400,000 ms must have passed since the last one.
            if (now - prefs.getLong("last_heartbeat", 0) > ONE_DAY) {
                prefs.edit().putLong("last_heartbeat", now).apply();
                send(activity, ReportingEventType.Heartbeat, null);
            }
        }
        // Cleared on every start, so only the very next start after a configuration change is
        // suppressed.
        recreating = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Set on every stop, so it reflects only the activity that stopped most recently.
        recreating = activity.isChangingConfigurations();
        if (--startedActivities == 0 && !recreating) {
            send(activity, ReportingEventType.ApplicationSession, "END_CLOSED");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Builds one tracking URL per event and sends it as a GET on a single background thread, so
 * requests go out in the order they were logged and the caller never waits on the network.
 * getInstance creates the one shared object. When it is given an Application context, it hooks
 * SessionTracker into the activity lifecycle so sessions report themselves. logEvent copies the
 * caller's parameters and lets the EventListener add to them. It then appends them to the query
 * after event, app and user_id. The response is not read, and a network failure only logs a
 * warning.
 */
package com.seldedex.android.support;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.seldedex.android.support.reporting.ReportingEventType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends analytics events to the tracking URL, one GET request an event, with the event name and
 * its parameters in the query. It marks the app's sessions itself (SessionTracker).
 */
public final class Analytics {
    private static Analytics instance;
    private final Context appContext;
    /**
     * One worker thread, so the requests run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private EventListener eventListener;

    private Analytics(Context context) {
        // The application context is held instead of the caller's, so this singleton does not keep
        // an activity alive.
        appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new SessionTracker(this));
        }
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            // Once the instance exists, the context passed on later calls is ignored.
            instance = new Analytics(context);
        }
        return instance;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void trackEvent(Context context, ReportingEventType type, Map<String, String> properties) {
        logEvent(context, type.toString(), properties);
    }

    public void logEvent(Context context, String name, Map<String, String> properties) {
        Uri.Builder builder = Uri.parse(SupportManager.getTrackingUrl()).buildUpon()
                .appendQueryParameter("event", name)
                .appendQueryParameter("app", SupportManager.getAppName())
                .appendQueryParameter("user_id", UserIdProvider.getUserId(appContext));
        // Working on a copy means neither the listener nor the "anxe" entry ever changes the
        // caller's map.
        Map<String, String> items = new HashMap<>();
        if (properties != null) {
            items.putAll(properties);
        }
        if (eventListener != null) {
            // The name is present only while the listener sees the map and is removed before the
            // URL is built, so any "anxe" entry, the caller's included, is left out of the query.
            items.put("anxe", name);
            eventListener.handleEvent(context, items);
            items.remove("anxe");
        }
        // These are appended after event, app and user_id. A parameter with one of those names is
        // added a second time, not replaced.
        for (Map.Entry<String, String> entry : items.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        final String url = builder.build().toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Reading the response code is what makes the request happen; the status and
                    // body are not used.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    android.util.Log.w("Analytics", "event not sent: " + e.getMessage());
                }
            }
        });
    }
}

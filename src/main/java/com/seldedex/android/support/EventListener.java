/*
 * Analytics.logEvent calls the listener on the thread that logged the event, before the request is
 * queued for sending.
 */
package com.seldedex.android.support;

import android.content.Context;

import java.util.Map;

/**
 * Sees each analytics event before it is sent: the map holds the event's name under "anxe" and its
 * parameters, and what the listener puts into the map is sent with the event.
 */
public interface EventListener {
    void handleEvent(Context context, Map<String, String> items);
}

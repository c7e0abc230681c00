/*
 * Reports the steps of the update funnel as ApplicationUpdateStep analytics events, tied together
 * by a funnel id kept under update_funnel in the shared update preferences. trackFunnelStep reuses
 * that id or creates and stores a new one. Steps therefore share an id until storeFunnelId(null)
 * closes the funnel, and the next step then opens a fresh funnel. Each event also carries the app
 * config's update mode, the recorded install route and optional extra info.
 */
package com.seldedex.android.support.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.AppConfig;
import com.seldedex.android.support.SupportManager;
import com.seldedex.android.support.reporting.ReportingEventType;

import java.util.HashMap;
import java.util.UUID;

public final class FunnelTracker {
    private static FunnelTracker instance;
    /**
     * Sent as the inf property. It is set only for the length of one onInstallFailed call, so
     * every other step sends an empty string.
     */
    private String extraInfo = "";

    private FunnelTracker() {

    }

    public static FunnelTracker getInstance() {
        if (instance == null) {
            instance = new FunnelTracker();
        }
        return instance;
    }

    public final void onDownloadFailed(Context context) {
        trackFunnelStep(context, "DOWNLOAD_FAILED");
        // Closes the funnel after the failure, so the next tracked step starts under a new id.
        storeFunnelId(context, null);
    }

    public final void onInstallFailed(Context context, String extraInfo) {
        this.extraInfo = extraInfo;
        trackFunnelStep(context, "DI_FAILED");
        this.extraInfo = "";
    }

    static void storeFunnelId(Context context, String funnelId) {
        context.getSharedPreferences("com.seldedex.support.update.manager.prefs",
                Context.MODE_PRIVATE).edit().putString("update_funnel", funnelId).apply();
    }

    final void trackFunnelStep(Context context, String step) {
        SharedPreferences prefs = context.getSharedPreferences("com.seldedex.support.update.manager.prefs",
                Context.MODE_PRIVATE);
        String funnelId = prefs.getString("update_funnel", null);
        if (funnelId == null) {
            funnelId = UUID.randomUUID().toString();
            storeFunnelId(context, funnelId);
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put("funnelId", funnelId);
        properties.put("funnelStep", step);
        AppConfig appCfg = SupportManager.getAppConfig();
        properties.put("um", appCfg.leanplumUpdates ? "leanplum" : "native");
        // Play wins over auto, which wins over interactive; for example, usePlayStore and
        // autoUpdate both true gives "play".
        properties.put("umc", appCfg.usePlayStore ? "play" : appCfg.autoUpdate ? "auto" : "interactive");
        properties.put("ufa", prefs.getString("install_method_actual", ""));
        properties.put("inf", extraInfo);
        Analytics.getInstance(context.getApplicationContext())
                .trackEvent(context, ReportingEventType.ApplicationUpdateStep, properties);
    }
}

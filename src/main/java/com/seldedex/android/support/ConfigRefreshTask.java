/*
 * Runs one configuration refresh: a GET of SupportManager.getConfigURL(). A body that carries
 * configJson is stored as last_web_response. Any other body is applied through
 * SupportManager.updateAppConfig and cached with ConfigFetcher. Both paths stamp
 * last_refresh_time. SupportManager.refreshInProgress is cleared on every exit, success or
 * failure.
 */
package com.seldedex.android.support;

import com.seldedex.android.support.util.ConfigFetcher;
import com.seldedex.android.support.util.IoUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the configuration from the config server, caches it and rebuilds the AppConfig; a web
 * response is kept for the partner overlay instead. A failed fetch leaves the current configuration
 * in place.
 */
class ConfigRefreshTask implements Runnable {
    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SupportManager.getConfigURL()).openConnection();
            try {
                // Any status other than 200 goes to the catch, so neither the preferences nor the
                // configuration change.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                String body = IoUtils.readStream(connection.getInputStream());
                JSONObject json = new JSONObject(body);
                if (json.has("configJson")) {
                    // a web response: its partner overlay is applied on the next start
                    SupportManager.prefs.edit().putString("last_web_response", body).apply();
                } else {
                    // The body is applied before it is cached, so if updateAppConfig throws, the
                    // body is not cached either.
                    SupportManager.updateAppConfig(json);
                    ConfigFetcher.getInstance().cacheConfig(SupportManager.appContext, body);
                }
                // Stamped only after a 200 reply whose body parsed as JSON.
                SupportManager.prefs.edit().putLong("last_refresh_time", System.currentTimeMillis()).apply();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            android.util.Log.w("ConfigRefreshTask", "config refresh failed: " + e.getMessage());
        } finally {
            SupportManager.refreshInProgress = false;
        }
    }
}

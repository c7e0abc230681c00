/*
 * A lazily created, process-wide instance stores the last configuration body as a string under
 * cached_config in the default preferences; getCachedConfig returns null when nothing is stored.
 * defaultPartnerId starts as "default", and both ids are mutable fields shared by every caller of
 * getInstance.
 */
package com.seldedex.android.support.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the last configuration the server sent, and the ids used when no partner is known.
 */
public final class ConfigFetcher {
    private static final String PREF_CACHED_CONFIG = "cached_config";
    private static ConfigFetcher instance;
    public String defaultPartnerId = "default";
    public String defaultSubId = "";

    public static synchronized ConfigFetcher getInstance() {
        if (instance == null) {
            instance = new ConfigFetcher();
        }
        return instance;
    }

    public String getCachedConfig(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CACHED_CONFIG, null);
    }

    public void cacheConfig(Context context, String json) {
        // apply writes to disk in the background, but getCachedConfig sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_CACHED_CONFIG, json).apply();
    }
}

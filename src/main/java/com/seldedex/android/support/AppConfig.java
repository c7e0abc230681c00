/*
 * Reads the three update switches from the required "update" object and the optional ocode, and
 * keeps the whole document for everything else.
 */
package com.seldedex.android.support;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application configuration, built from the configuration JSON (the server's reply or the
 * configuration.json asset).
 */
public class AppConfig {
    public boolean leanplumUpdates;
    public boolean usePlayStore;
    public boolean autoUpdate;
    public String ocode;
    /** The whole configuration document, for the app's own sections. */
    public final JSONObject json;

    public AppConfig(Context context, JSONObject json) throws JSONException {
        // getJSONObject and getBoolean throw JSONException when "update" or any of its three flags
        // is missing, so no AppConfig is made from a partial document.
        JSONObject update = json.getJSONObject("update");
        leanplumUpdates = update.getBoolean("leanplumUpdates");
        usePlayStore = update.getBoolean("usePlayStore");
        autoUpdate = update.getBoolean("autoUpdate");
        // The null fallback leaves ocode null when the key is absent.
        ocode = json.optString("ocode", null);
        this.json = json;
    }
}

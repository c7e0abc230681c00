/*
 * Wraps the support library's AppConfig JSON in typed accessors. Every getter reads the document
 * through opt methods, so a missing section gives a default instead of throwing. getInstance
 * caches one wrapper and rebuilds it when SupportManager returns a different config object, which
 * also resets the mutable searchBox flags. getComponents(String) turns a tab's card array into an
 * ordered map by name, and both the Context overload and getCardStates build on it.
 */
package com.seldedex.mobile.browser.config;

import android.content.Context;
import android.os.Bundle;

import com.seldedex.android.support.SupportManager;
import com.seldedex.mobile.browser.cards.CardInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's view of the remote configuration: the sections of the support library's current
 * AppConfig document. A new instance is made whenever the support library's config changes.
 */
public class AppConfig {
    /**
     * Written only by the synchronized getInstance.
     */
    private static AppConfig instance;

    /**
     * Kept so getInstance can tell whether SupportManager's config has been replaced.
     */
    private final com.seldedex.android.support.AppConfig config;
    /**
     * The whole document, which all getters read from.
     */
    private final JSONObject json;
    /** The "settings" section. */
    public final Settings settings;
    /**
     * Built from the config's ocode.
     */
    public final Partner partner;
    /** Whether the A/B preference has been applied to searchBoxEnabled. */
    public boolean searchBoxChecked;
    /** Whether the start page shows the search box card; the config's "searchBox" feature. */
    public boolean searchBoxEnabled;

    public static synchronized AppConfig getInstance() {
        com.seldedex.android.support.AppConfig current = SupportManager.getAppConfig();
        // The check compares references. A new config object, even with equal content, gives a new
        // wrapper, and searchBoxChecked goes back to false.
        if (instance == null || instance.config != current) {
            instance = new AppConfig(current);
        }
        return instance;
    }

    private AppConfig(com.seldedex.android.support.AppConfig config) {
        this.config = config;
        this.json = config.json;
        // Settings may wrap null when the section is absent, and its getter copes with that.
        settings = new Settings(json.optJSONObject("settings"));
        partner = new Partner(config.ocode);
        // This is computed once here, so it changes later only through the public field or a new
        // instance.
        searchBoxEnabled = isEnabled("searchBox");
    }

    /**
     * The string under key in the given section, or def when either is missing.
     */
    public String getString(String section, String key, String def) {
        JSONObject object = json.optJSONObject(section);
        // Non-string values come back as text; a number 5, for example, gives "5".
        return object == null ? def : object.optString(key, def);
    }

    /** A top-level flag; false when missing. */
    public boolean getBoolean(String key) {
        // Only the top level is searched, so a flag inside a section is not found.
        return json.optBoolean(key);
    }

    /** Whether the named feature is on in the "features" section; false when missing. */
    public boolean isEnabled(String feature) {
        JSONObject features = json.optJSONObject("features");
        // A missing features section and a missing key both give false.
        return features != null && features.optBoolean(feature);
    }

    /** The search URL template the query is appended to; null when missing. */
    public String getSearchUrl() {
        // A null fallback makes a missing key give null rather than an empty string.
        return json.optString("searchUrl", null);
    }

    /** The URL the query is appended to for search suggestions (a JSON reply); null when missing. */
    public String getSuggestUrl() {
        return json.optString("suggestUrl", null);
    }

    public String getDefaultHomepage() {
        return getString("homepage", "url", null);
    }

    /** The bookmarks to preload, or null. */
    public JSONArray getDefaultBookmarks() {
        return json.optJSONArray("defaultBookmarks");
    }

    /** The ad unit id of an ad source (a section named after it). */
    public String getAdUnitId(String adSource) {
        return getString(adSource, "adUnitId", null);
    }

    public String getAdUnitName(String adSource, String def) {
        return getString(adSource, "adUnitName", def);
    }

    /**
     * The cards of a start-page tab by name, in config order.
     */
    public Map<String, JSONObject> getComponents(String tabName) {
        // LinkedHashMap keeps the array's order, so cards come back as the config lists them.
        Map<String, JSONObject> cards = new LinkedHashMap<>();
        JSONObject components = json.optJSONObject("components");
        JSONArray array = components == null ? null : components.optJSONArray(tabName);
        // A missing components section or tab means no passes, so the map comes back empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject card = array.optJSONObject(i);
            // Cards with the same name collapse: the later card replaces the value but keeps the
            // first one's position. All unnamed cards share one key.
            cards.put(card.optString("name"), card);
        }
        return cards;
    }

    /**
     * The cards of a tab as CardInfo: type is the card type, name the card name, and the extras
     * hold the card's settings. A partnerIconPath is a file in the app's cache dir.
     */
    public Map<String, CardInfo> getComponents(Context context, String tabName) {
        Map<String, CardInfo> cards = new LinkedHashMap<>();
        for (Map.Entry<String, JSONObject> entry : getComponents(tabName).entrySet()) {
            JSONObject card = entry.getValue();
            Bundle extras = new Bundle();
            Iterator<String> keys = card.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every key, name and type included, is copied, and the instanceof checks pick the
                // Bundle putter.
                Object value = card.opt(key);
                if (value instanceof Boolean) {
                    extras.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    extras.putInt(key, (Integer) value);
                } else if (value instanceof JSONArray) {
                    // Elements are turned to strings one at a time, so [1, true] becomes ["1",
                    // "true"].
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        list.add(((JSONArray) value).optString(i));
                    }
                    extras.putStringArrayList(key, list);
                } else {
                    // Strings, other numbers, nested objects and JSON null all end here as
                    // String.valueOf text.
                    extras.putString(key, String.valueOf(value));
                }
            }
            // This runs after the copy loop, so it replaces the relative path copied there with
            // the full path in the cache dir.
            if (card.has("partnerIconPath")) {
                extras.putString("partnerIconPath",
                        new File(context.getCacheDir(), card.optString("partnerIconPath")).getPath());
            }
            // The key comes from getComponents(String), so order and duplicate handling follow
            // that method.
            cards.put(entry.getKey(), new CardInfo(card.optString("type"), entry.getKey(), extras));
        }
        return cards;
    }

    /**
     * The state of each card of a tab, in config order: "hidden", "read_only" or "".
     */
    public Map<String, String> getCardStates(String tabName) {
        Map<String, String> states = new LinkedHashMap<>();
        for (Map.Entry<String, JSONObject> entry : getComponents(tabName).entrySet()) {
            // Values are not checked against the listed states, and any string is passed through.
            states.put(entry.getKey(), entry.getValue().optString("state"));
        }
        return states;
    }

    /** A JSON section of the config. */
    public static final class Settings {
        private final JSONObject json;

        Settings(JSONObject json) {
            this.json = json;
        }

        /** The object under key, or null. */
        public JSONObject getJsonObject(String key) {
            // Guarded because the section may be absent from the config.
            return json == null ? null : json.optJSONObject(key);
        }
    }

    /** The partner the app is configured for. */
    public static final class Partner {
        /** The partner's o-code, added to its search URLs. */
        public final String partnerCode;

        Partner(String partnerCode) {
            this.partnerCode = partnerCode;
        }
    }
}

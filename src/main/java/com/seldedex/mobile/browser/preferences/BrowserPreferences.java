/*
 * Gathers the app's SharedPreferences behind a lazily created singleton bound to the application
 * context. The main settings file backs the typed getters, each with its own default, and the put
 * methods write through one shared editor and apply asynchronously. Three more files, session,
 * navigation and overflow, are exposed whole, and writeMap and readMap move string maps in and out
 * of any file. Lists are stored as JSON array strings under a single key.
 */
package com.seldedex.mobile.browser.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The browser's settings and saved state, in the "settings" preferences file, plus the files the
 * usage statistics are kept in between runs.
 */
public class BrowserPreferences {
    private static BrowserPreferences instance;

    /**
     * Reads see a value as soon as apply is called, before it reaches disk.
     */
    public final SharedPreferences sharedPreferences;
    /** Editor of sharedPreferences; the put methods apply it. */
    public final SharedPreferences.Editor editor;
    /**
     * Opened once in private mode (0); this class never reads or writes them itself.
     */
    public final SharedPreferences sessionPrefs;
    public final SharedPreferences navigationPrefs;
    public final SharedPreferences overflowPrefs;

    public static synchronized BrowserPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new BrowserPreferences(context.getApplicationContext());
        }
        return instance;
    }

    private BrowserPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("settings", 0);
        // Created once and reused, and each put method applies at once, so no change is left
        // waiting on the editor.
        editor = sharedPreferences.edit();
        sessionPrefs = context.getSharedPreferences("session", 0);
        navigationPrefs = context.getSharedPreferences("navigation", 0);
        overflowPrefs = context.getSharedPreferences("overflow", 0);
    }

    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    /** The homepage URL, or null before one is set. */
    public String getHomeUrl() {
        return sharedPreferences.getString("home", null);
    }

    /** When the homepage opens on start: "always", "once" or "never". */
    public String getStartupMode() {
        return sharedPreferences.getString("useHomepage", "never");
    }

    /** Whether the last session's tabs are restored on start. */
    public boolean isRestoreEnabled() {
        // Defaults to true, so tabs are restored until the user turns this off.
        return sharedPreferences.getBoolean("restoreTabs", true);
    }

    public boolean isConsentAccepted() {
        return sharedPreferences.getBoolean("consentAccepted", false);
    }

    /** Whether the status bar is hidden. */
    public boolean shouldUseFullscreen() {
        return sharedPreferences.getBoolean("fullscreen", false);
    }

    /** Whether the toolbar hides while the page is used. */
    public boolean isToolbarHidden() {
        return sharedPreferences.getBoolean("hideToolbar", false);
    }

    public boolean isCookiesAllowed() {
        // Cookies default to allowed in normal tabs but not in incognito tabs.
        return sharedPreferences.getBoolean("cookies", true);
    }

    public boolean isIncognitoCookiesAllowed() {
        return sharedPreferences.getBoolean("incognitoCookies", false);
    }

    public boolean isPopupsAllowed() {
        return sharedPreferences.getBoolean("popups", true);
    }

    public boolean isImagesBlocked() {
        return sharedPreferences.getBoolean("blockImages", false);
    }

    /** 0 normal, 1 inverted, 2 grayscale, 3 inverted grayscale. */
    public int getRenderingMode() {
        return sharedPreferences.getInt("renderMode", 0);
    }

    public boolean shouldClearHistory() {
        // All three clear-on-exit flags default to off.
        return sharedPreferences.getBoolean("clearHistoryExit", false);
    }

    public boolean shouldClearCache() {
        return sharedPreferences.getBoolean("clearCacheExit", false);
    }

    public boolean shouldClearCookies() {
        return sharedPreferences.getBoolean("clearCookiesExit", false);
    }

    /** 0 the configured search, 1 Google, 2 Bing, 3 Yahoo. */
    public int getSearchEngineIndex() {
        return sharedPreferences.getInt("search", 0);
    }

    /** Megabytes saved by data saving mode. */
    public float getTotalDataSaved() {
        return sharedPreferences.getFloat("totalDataSaved", 0f);
    }

    /** The download folder, under the external storage root. */
    public String getDownloadFolder() {
        // Defaults to Environment.DIRECTORY_DOWNLOADS, a folder name relative to the storage root
        // rather than a full path.
        return sharedPreferences.getString("download", Environment.DIRECTORY_DOWNLOADS);
    }

    /** 0 the Downloads folder, 1 a folder of the user's. */
    public int getDownloadLocationSelection() {
        return sharedPreferences.getInt("downloadLocationSelection", 0);
    }

    /** 1 (smallest) to 5. */
    public int getTextSize() {
        // Defaults to 3, the middle of the 1 to 5 range.
        return sharedPreferences.getInt("textSize", 3);
    }

    /** The comic feed URLs the humor card shows; empty when none were chosen. */
    public List<String> getSelectedComics() {
        return readList(sharedPreferences, "selectedComics");
    }

    public void setSelectedComics(List<String> feedUrls) {
        putStringList(sharedPreferences, "selectedComics", feedUrls);
    }

    /** The saved card order of a start-page tab; empty before one is saved. */
    public List<String> getCardOrder(String tabName) {
        // The key is the tab name with cardOrder appended; for example, a tab named news reads
        // newscardOrder.
        return readList(sharedPreferences, tabName + "cardOrder");
    }

    public void setCardOrder(String tabName, List<String> cardNames) {
        putStringList(sharedPreferences, tabName + "cardOrder", cardNames);
    }

    /** Marks a tab's cards for rebuilding on the start page. */
    public void setCardOrderChanged(String tabName, boolean changed) {
        // Uses the key suffix cardOrderedChanged rather than cardOrder, so it never clashes with
        // the stored order list.
        putBoolean(tabName + "cardOrderedChanged", changed);
    }

    public boolean isCardEnabled(String cardName) {
        // Cards count as enabled until set otherwise, and the key is the card name plus
        // cardEnabled.
        return sharedPreferences.getBoolean(cardName + "cardEnabled", true);
    }

    public void setCardEnabled(String cardName, boolean enabled) {
        putBoolean(cardName + "cardEnabled", enabled);
    }

    public static void writeMap(SharedPreferences prefs, Map<String, String> values) {
        // All entries go into one editor and one apply, so the map is written as a single batch,
        // and keys not in the map keep their values.
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /** Puts the string values of prefs into the map. */
    public static void readMap(SharedPreferences prefs, Map<String, String> values) {
        // Values of other types, such as booleans or ints, are skipped, and map entries that
        // already have the same key are overwritten.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                values.put(entry.getKey(), (String) entry.getValue());
            }
        }
    }

    /** Stores the list, in order, as a JSON array. */
    public static void putStringList(SharedPreferences prefs, String key, List<String> list) {
        // Example: the list a, b is stored as the string ["a","b"]. The write goes through a fresh
        // editor, not the shared one.
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /** The list stored by putStringList; a new empty list when there is none. */
    public static List<String> readList(SharedPreferences prefs, String key) {
        List<String> list = new ArrayList<>();
        try {
            // A missing key parses the default "[]" into an empty array.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // an unreadable value reads as the empty list
        }
        // Returns whatever was read before any parse error: a malformed string gives an empty
        // list, and a failure on a later element keeps the earlier ones.
        return list;
    }
}

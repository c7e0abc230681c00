/*
 * Builds the start-page tab list from the startPageTabs JSON in the app settings. Each tab's label
 * comes from a string resource named after the lower-cased tab name. A missing object or any JSON
 * error leaves exactly one speed-dial tab.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.seldedex.mobile.browser.config.AppConfig;

public class TabConfig {
    private static final String TAG = TabConfig.class.getSimpleName();
    /**
     * Kept in pager order; each entry's index equals its position here.
     */
    public final List<TabEntry> tabs = new ArrayList<>();
    public int defaultTabIndex = 0;

    public TabConfig(Activity activity) {
        JSONObject jsonObject = AppConfig.getInstance().settings.getJsonObject("startPageTabs");
        if (jsonObject == null) {
            addSpeedDialTab(activity);
            return;
        }
        try {
            if (jsonObject.has("defaultTabIndex")) {
                // Checked against the number of tabs once they are read.
                defaultTabIndex = jsonObject.getInt("defaultTabIndex");
            }
            // org.json's getJSONArray throws JSONException when the key is missing or not an
            // array, which lands in the fallback below.
            JSONArray tabsArray = jsonObject.getJSONArray("tabs");
            if (tabsArray == null) {
                addSpeedDialTab(activity);
                return;
            }
            for (int i = 0; i < tabsArray.length(); i++) {
                String tabName = tabsArray.getJSONObject(i).getString("tabName");
                String displayName = tabName;
                // Example: a tab named Games looks up the string resource games; if there is none,
                // the configured name is shown.
                int identifier = activity.getResources().getIdentifier(tabName.toLowerCase(), "string", activity.getPackageName());
                if (identifier != 0) {
                    displayName = activity.getString(identifier);
                } else {
                    new StringBuilder("Identifier: ").append(tabName).append(" not found. Using configured name");
                }
                // adSource and type are optional and stay null when absent.
                String adSource = tabsArray.getJSONObject(i).has("adSource") ? tabsArray.getJSONObject(i).getString("adSource") : null;
                tabs.add(new TabEntry(tabName, displayName, adSource, tabsArray.getJSONObject(i).has("type") ? tabsArray.getJSONObject(i).getString("type") : null, i));
            }
        } catch (JSONException e) {
            // Drops any tabs parsed before the failure, so the fallback is exactly one tab.
            tabs.clear();
            addSpeedDialTab(activity);
        }
        // An index past the last tab, as after the fallback to one tab, selects the first tab.
        if (defaultTabIndex >= tabs.size()) {
            defaultTabIndex = 0;
        }
    }

    /**
     * Returns null for an index at or past the end.
     */
    public final TabEntry getTab(int i) {
        if (tabs.size() > i) {
            return tabs.get(i);
        }
        return null;
    }

    /**
     * Adds the fallback tab with id speedDial at index 0, labelled by the speeddial string
     * resource when one exists.
     */
    private void addSpeedDialTab(Activity activity) {
        String displayName;
        int identifier = activity.getResources().getIdentifier("speedDial".toLowerCase(), "string", activity.getPackageName());
        if (identifier != 0) {
            displayName = activity.getString(identifier);
        } else {
            displayName = TabEntry.SPEED_DIAL;
        }
        tabs.add(new TabEntry(TabEntry.SPEED_DIAL, displayName, null, null, 0));
    }

    public static final class TabEntry {
        static final String SPEED_DIAL = "speedDial";
        final String adSource;
        final String displayName;
        /**
         * Position in the tab list, used as the pager position and in fragment tags.
         */
        public final int index;
        final String tabId;
        final String type;

        public TabEntry(String tabId, String displayName, String adSource, String type, int index) {
            this.tabId = tabId;
            this.displayName = displayName;
            this.adSource = adSource;
            this.type = type;
            this.index = index;
        }
    }
}

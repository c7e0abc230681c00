/*
 * Ordered list of LightningView tabs with a selected position that is kept in step as tabs are
 * removed. A persistent flag decides whether the session is written to BrowserPreferences.
 */
package com.seldedex.mobile.browser.tabs;

import android.content.Context;

import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of one browser screen, in order, and which of them is selected.
 */
public final class TabStack {
    public final List<LightningView> tabs = new ArrayList<>();
    /** -1 means no tab is selected. */
    public int selectedIndex = -1;
    private boolean persistent;

    public int size() {
        return tabs.size();
    }

    /**
     * The tab at the position, or null for a position outside the list.
     */
    public LightningView get(int position) {
        if (position < 0 || position >= tabs.size()) {
            return null;
        }
        return tabs.get(position);
    }

    /**
     * Removes the tab at the position. The selection stays on the same tab; when the selected tab
     * is removed, the tab before it (or else the first one) is selected.
     */
    public void removeTab(int position, boolean clearHistory) {
        // ArrayList.remove throws IndexOutOfBoundsException for a position outside 0 to size-1,
        // before the selection is touched.
        LightningView tab = tabs.remove(position);
        if (tab != null && clearHistory) {
            tab.clearHistory();
        }
        // With tabs A B C and C selected (2): removing A gives 1, still C; removing C gives 1, now
        // B. With A selected (0), removing A keeps 0, now B; removing the only tab gives -1.
        if (position < selectedIndex || (position == selectedIndex && selectedIndex > 0)) {
            selectedIndex--;
        } else if (position == selectedIndex && tabs.isEmpty()) {
            selectedIndex = -1;
        }
    }

    /**
     * Closes every tab.
     */
    public void clear(boolean clearHistory) {
        // Cleared before the list is emptied, while the tabs are still reachable.
        if (clearHistory) {
            for (LightningView tab : tabs) {
                if (tab != null) {
                    tab.clearHistory();
                }
            }
        }
        tabs.clear();
        selectedIndex = -1;
    }

    /**
     * The number of tabs.
     */
    public int getCount() {
        return tabs.size();
    }

    /**
     * Whether saveState keeps these tabs for the next start.
     */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Saves the session for the next start: the pref "memory" holds one "tabId url" entry per tab,
     * joined by "|$|SEPARATOR|$|", and "lastOpenTabIndex" the selected position.
     */
    public void saveState(Context context) {
        // A non-persistent stack writes nothing, so whatever was saved before stays in the prefs.
        if (!persistent) {
            return;
        }
        StringBuilder memory = new StringBuilder();
        for (LightningView tab : tabs) {
            if (tab == null) {
                continue;
            }
            // The separator goes only between entries: tabs 7 and 9 give "7 url1|$|SEPARATOR|$|9
            // url2"; no tabs give an empty string.
            if (memory.length() > 0) {
                memory.append("|$|SEPARATOR|$|");
            }
            memory.append(tab.tabId).append(' ').append(tab.getUrl());
        }
        BrowserPreferences preferences = BrowserPreferences.getInstance(context);
        preferences.putString("memory", memory.toString());
        // -1 is stored when no tab is selected.
        preferences.putInt("lastOpenTabIndex", selectedIndex);
    }
}

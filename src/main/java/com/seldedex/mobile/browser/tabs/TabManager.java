/*
 * Process-wide singleton holding two TabStacks, picked by a boolean, plus a flag for which one is
 * in front and a store of saved web view states keyed by tab id.
 */
package com.seldedex.mobile.browser.tabs;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the open tabs of the app: one stack of regular tabs and one of incognito tabs.
 */
public final class TabManager {
    private static TabManager instance;

    private final TabStack regularTabs = new TabStack();
    private final TabStack incognitoTabs = new TabStack();
    /** True while the incognito screen is the one in front. */
    public boolean incognito;
    /** The saved web view states of the tabs, by tab id. */
    public final TabStore tabStore = new TabStore();

    private TabManager() {
    }

    /**
     * Synchronized so that callers racing on the first call still share one instance.
     */
    public static synchronized TabManager getInstance() {
        if (instance == null) {
            instance = new TabManager();
        }
        return instance;
    }

    /**
     * Brings the regular or the incognito tabs to the front.
     *
     * @return the tabs brought to the front.
     */
    public TabStack setIncognito(boolean incognito) {
        // Only the flag changes; neither stack is touched.
        this.incognito = incognito;
        return getTabs(incognito);
    }

    public TabStack getTabs(boolean incognito) {
        return incognito ? incognitoTabs : regularTabs;
    }

    /**
     * The number of open tabs, regular and incognito together.
     */
    public int getCount() {
        // Counts both stacks whatever the flag says.
        return regularTabs.size() + incognitoTabs.size();
    }

    /**
     * Keeps the web view state of each tab while the app runs.
     */
    public static final class TabStore {
        private final Map<String, Bundle> states = new HashMap<>();

        public synchronized void save(String tabId, Bundle state) {
            // A later save for the same id replaces the earlier bundle; synchronized because the
            // HashMap itself is not.
            states.put(tabId, state);
        }
    }
}

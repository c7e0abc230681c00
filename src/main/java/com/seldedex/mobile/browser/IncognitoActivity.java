/*
 * Runs the browser screen on the shared TabManager switched to incognito. A URL from the starting
 * intent or a new intent is filtered by getIntentUrl and parked in pendingUrl with pendingLoad
 * set, and onResume turns it into one new tab. An internal intent with a URL and no new-tab flag
 * loads into the current tab at once instead.
 */
package com.seldedex.mobile.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.util.UrlUtils;

/**
 * The browser screen for incognito tabs: its tabs are kept apart and never saved, and it records
 * no history. Intents are handled as in MainActivity; a new tab is opened in onResume.
 */
public class IncognitoActivity extends BrowserActivity {

    private boolean pendingLoad;
    private String pendingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shared manager is switched to incognito and kept as this screen's manager before the
        // base onCreate runs.
        tabManager = TabManager.getInstance().setIncognito(true);
        super.onCreate(savedInstanceState);
        // Reset after super.onCreate, so this screen's count starts at zero whatever the base
        // setup left in it.
        tabsCreated = 0;
        pendingUrl = getIntentUrl(getIntent());
        // Set even when pendingUrl is null (no data, or a refused file URL), so the first resume
        // always opens a tab.
        pendingLoad = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = getIntentUrl(intent);
        boolean isInternalIntent = intent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.INTERNAL", false);
        // For example, any intent with OPEN_NEW_TAB, or an external intent with a URL, opens a new
        // tab on the next resume. An internal intent with neither the flag nor a URL changes
        // nothing.
        if (intent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.OPEN_NEW_TAB", false)
                || (url != null && !isInternalIntent)) {
            pendingUrl = url;
            pendingLoad = true;
        } else if (url != null) {
            // Internal intents with a URL load into the current tab.
            hideStartPage();
            if (currentTab != null) {
                currentTab.loadUrl(url);
            }
        }
    }

    /**
     * The intent's URL; local files are refused unless a saved page is opened.
     */
    private String getIntentUrl(Intent intent) {
        String url = intent.getDataString();
        if (url != null && url.startsWith("file://")
                && !intent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.LOAD_SAVED_PAGE", false)) {
            UrlUtils.showMessage(this, getResources().getString(R.string.message_blocked_local));
            // URLs with other schemes are returned unchanged.
            url = null;
        }
        return url;
    }

    @Override
    protected void onResume() {
        // The pending tab is opened before super.onResume, so that restoreTabs shows it.
        if (pendingLoad) {
            createTab(pendingUrl, true, null);
            // Cleared right after, so later resumes without a new intent open no further tab.
            pendingLoad = false;
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean isIncognito() {
        return true;
    }
}

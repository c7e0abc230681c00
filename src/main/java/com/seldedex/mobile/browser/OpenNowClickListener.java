/*
 * Handles the "Open now" tap by pointing the tab manager's selection at the last tab and then
 * having the activity restore its tabs, so that tab is shown.
 */
package com.seldedex.mobile.browser;

import android.view.View;

/**
 * "Open now": selects the last tab, the one just opened in the background, and shows it.
 */
final class OpenNowClickListener implements View.OnClickListener {
    final BrowserActivity activity;
    OpenNowClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.tabManager.selectedIndex = activity.tabManager.size() - 1;
        activity.restoreTabs();
    }
}

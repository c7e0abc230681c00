package com.seldedex.mobile.browser;

import android.view.View;

/**
 * "Open now": selects the last tab, the one just opened in the background, and shows it.
 */
final class TabCountDecrementListener implements View.OnClickListener {
    final BrowserActivity activity;
    TabCountDecrementListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.tabManager.selectedIndex = activity.tabManager.size() - 1;
        activity.restoreTabs();
    }
}

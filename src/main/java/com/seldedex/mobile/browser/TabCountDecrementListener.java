package com.seldedex.mobile.browser;

import android.view.View;

/**
 * Lowers the tab count by one, then calls restoreTabs with that count.
 */
final class TabCountDecrementListener implements View.OnClickListener {
    final BrowserActivity activity;
    TabCountDecrementListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.tabManager.count = activity.tabManager.getCount() - 1;
        activity.restoreTabs();
    }
}

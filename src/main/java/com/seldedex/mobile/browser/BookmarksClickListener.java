/*
 * On a click, opens the bookmarks, reports ACTION_LOAD as the navigation source and adds one to
 * the session counter bnBookmarksCount, in that order.
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.analytics.UsageTracker;

final class BookmarksClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    BookmarksClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.openBookmarks();
        activity.dispatchNavigationSource(BrowserActivity.NavigationSource.ACTION_LOAD);
        UsageTracker.getInstance().incrementSessionStat("bnBookmarksCount");
    }
}

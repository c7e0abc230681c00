/*
 * Runnable that refreshes the activity's suggestion adapter, then registers the adapter's receiver
 * with LocalBroadcastManager for the bookmarks-updated action, so local broadcasts with that
 * action reach the adapter.
 */
package com.seldedex.mobile.browser;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

final class BookmarkReceiverRegistrar implements Runnable {
    final BrowserActivity activity;
    BookmarkReceiverRegistrar(BrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        activity.suggestionAdapter.refresh();
        LocalBroadcastManager
            .getInstance(activity.activity)
            .registerReceiver(activity.suggestionAdapter.receiver,
                    new IntentFilter("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }
}

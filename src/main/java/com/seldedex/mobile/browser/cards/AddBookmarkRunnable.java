/*
 * Saves one bookmark to BookmarkStore and then sends INTENT_BOOKMARKS_UPDATED through the local
 * broadcast manager, so listeners hear of it only after the item is stored. The shown callers run
 * it on a new thread.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.seldedex.mobile.browser.bookmarks.Bookmark;
import com.seldedex.mobile.browser.bookmarks.BookmarkStore;

final class AddBookmarkRunnable implements Runnable {
    final String url;
    final String title;
    final RecentsView recentsView;

    /**
     * Takes title before url, the reverse of the field order, so callers must pass them in this
     * order.
     */
    AddBookmarkRunnable(RecentsView recentsView, String title, String url) {
        this.recentsView = recentsView;
        this.url = url;
        this.title = title;
    }

    @Override
    public final void run() {
        Bookmark bookmark = new Bookmark(0, 0, this.title, 0, this.url, 0);
        BookmarkStore.getInstance(this.recentsView.context).addBookmarkItem(bookmark, true);
        LocalBroadcastManager.getInstance(this.recentsView.context).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }
}

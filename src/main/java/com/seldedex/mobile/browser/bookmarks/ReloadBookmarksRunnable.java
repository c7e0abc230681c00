package com.seldedex.mobile.browser.bookmarks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import com.seldedex.mobile.browser.HistoryDatabaseHelper;
import com.seldedex.mobile.browser.model.BookmarkEntry;

/** Helper {@link Runnable} that moves the legacy bookmarks into the store in a background thread. */
final class ReloadBookmarksRunnable implements Runnable {
  final BookmarkStore store;

  ReloadBookmarksRunnable(BookmarkStore store) {
    this.store = store;
  }

  public final void run() {
    // The database is opened before the store's lock is taken, because a running upgrade copies
    // bookmarks through the store while it holds the database.
    HistoryDatabaseHelper.getInstance(BookmarkStore.appContext).getWritableDatabase();
    // Refreshes the cache before the legacy entries are merged in.
    this.store.refreshCache();
    List<BookmarkEntry> entries = this.store.readLegacyBookmarks();
    for (BookmarkEntry entry : entries) {
      this.store.importBookmarkEntry(entry);
    }
    // The legacy file is backed up only when it gave at least one entry, so an empty read leaves
    // it alone.
    if (entries.size() > 0) {
      this.store.backupLegacyFile();
    }
    // Screens that read the store before the load finished reload now.
    LocalBroadcastManager.getInstance(BookmarkStore.appContext).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
  }
}

package com.seldedex.mobile.browser.bookmarks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

/**
 * Helper {@link Runnable} invoked by {@link BookmarkManager#importFromFile} to
 * import bookmarks in a background thread.
 */
/* package */ final class ImportListRunnable implements Runnable {
  final BookmarkManager manager;
  private final List entries;

  ImportListRunnable(BookmarkManager manager, List entries) {
    this.manager = manager;
    this.entries = entries;
  }

  /**
   * Hands the whole parsed list to the store in one call. An empty list is passed through as is.
   * The update is broadcast once the entries are stored.
   */
  public final void run() {
    this.manager.store.addBookmarkEntries(this.entries);
    LocalBroadcastManager.getInstance(this.manager.context).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
  }
}

package com.seldedex.mobile.browser.bookmarks;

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
   */
  public final void run() {
    this.manager.store.addBookmarkEntries(this.entries);
  }
}

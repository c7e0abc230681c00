package com.seldedex.mobile.browser.bookmarks;

import java.util.List;

import com.seldedex.mobile.browser.model.BookmarkEntry;

/** Helper {@link Runnable} that moves the legacy bookmarks into the store in a background thread. */
final class ReloadBookmarksRunnable implements Runnable {
  final BookmarkStore manager;

  ReloadBookmarksRunnable(BookmarkStore manager) {
    this.manager = manager;
  }

  public final void run() {
    // Refreshes the cache before the legacy entries are merged in.
    this.manager.refreshCache();
    List<BookmarkEntry> entries = this.manager.readLegacyBookmarks();
    for (BookmarkEntry entry : entries) {
      this.manager.importBookmarkEntry(entry);
    }
    // The legacy file is backed up only when it gave at least one entry, so an empty read leaves
    // it alone.
    if (entries.size() > 0) {
      this.manager.backupLegacyFile();
    }
  }
}

package com.seldedex.mobile.browser.bookmarks;

import com.seldedex.mobile.browser.HistoryDatabaseHelper;

/** Helper {@link Runnable} that imports bookmarks from the legacy files in a background thread. */
public final class LegacyImportRunnable implements Runnable {
  final BookmarkManager manager;

  public LegacyImportRunnable(BookmarkManager manager) {
    this.manager = manager;
  }

  @Override
  public final void run() {
    // Runs the file read and the store insert on the calling thread. If the legacy files are
    // missing, nothing is added. The database is opened (and upgraded) before the store's lock is
    // taken, as in ReloadBookmarksRunnable.
    HistoryDatabaseHelper.getInstance(this.manager.context).getWritableDatabase();
    this.manager.store.addBookmarkEntries(BookmarkManager.readLegacyBookmarks(this.manager.context));
  }
}

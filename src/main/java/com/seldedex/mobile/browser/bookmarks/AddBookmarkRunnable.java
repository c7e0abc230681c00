package com.seldedex.mobile.browser.bookmarks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Helper {@link Runnable} that adds a bookmark from {@link AddBookmarkDialog} in a background
 * thread.
 */
final class AddBookmarkRunnable implements Runnable {
  final AddBookmarkDialog fragment;
  final BookmarkFolder folder;
  final String title;
  final String url;

  AddBookmarkRunnable(AddBookmarkDialog fragment, BookmarkFolder folder, String title, String url) {
    this.fragment = fragment;
    this.folder = folder;
    this.title = title;
    this.url = url;
  }

  /**
   * folder must be non-null. New bookmarks get type 0; the update is broadcast once the store is
   * written.
   */
  public final void run() {
    // A folder id of -1 stands for the root
    if (folder.id == -1) {
      Bookmark bookmarkEntity = new Bookmark(0, 0, this.title, 0, this.url, 0);
      this.fragment.bookmarkStore.addBookmarkItem(bookmarkEntity, true);
    } else {
      Bookmark bookmarkEntity = new Bookmark(0, this.folder.id, this.title, 0, this.url, 0);
      this.fragment.bookmarkStore.addBookmarkToExistingFolder(bookmarkEntity);
    }
    // The application context, since the dialog may already be gone when the write ends.
    LocalBroadcastManager.getInstance(BookmarkStore.appContext).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
  }
}

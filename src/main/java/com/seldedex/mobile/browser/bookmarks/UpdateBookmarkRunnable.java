/*
 * Writes one edited Bookmark through the store of the AddBookmarkDialog that created it, on
 * whatever thread runs it, then sends the local bookmarks-updated broadcast.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Helper {@link Runnable} that saves a bookmark edited in {@link AddBookmarkDialog} in a
 * background thread, then broadcasts the update.
 */
final class UpdateBookmarkRunnable implements Runnable {
  final AddBookmarkDialog fragment;
  final Bookmark bookmark;

  UpdateBookmarkRunnable(AddBookmarkDialog fragment, Bookmark bookmark) {
    this.fragment = fragment;
    this.bookmark = bookmark;
  }

  public final void run() {
    // Unlike the folder edits, the broadcast below is sent every time once this call returns, with
    // no success check.
    this.fragment.bookmarkStore.updateBookmarkItem(this.bookmark);
    // The application context, since the dialog may already be gone when the write ends.
    LocalBroadcastManager.getInstance(BookmarkStore.appContext).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
  }
}

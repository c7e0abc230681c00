/*
 * Applies one folder edit to BookmarkStore on the thread that runs it. On success it sends the
 * local bookmarks-updated broadcast that the receivers in this package react to.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Helper {@link Runnable} of {@link EditFolderDialog} that renames or deletes a folder in a
 * background thread, then broadcasts the update.
 */
final class EditFolderRunnable implements Runnable {
  final BookmarkStore store;
  final int folderId;
  /** The new name, or null to delete the folder. */
  final String title;

  EditFolderRunnable(BookmarkStore store, int folderId, String title) {
    this.store = store;
    this.folderId = folderId;
    this.title = title;
  }

  public final void run() {
    // Read from the store, so the folder carries its current link in the chain.
    BookmarkFolder folder = (BookmarkFolder) this.store.getBookmarkById(this.folderId);
    boolean success;
    // A null title selects delete; EditFolderDialog passes null only for its Delete button.
    if (this.title == null) {
      success = this.store.deleteBookmarkFolder(folder);
    } else {
      // The new title is set on the object just read back, and that object is then written.
      folder.title = this.title;
      success = this.store.updateBookmarkFolder(folder);
    }
    // Failure sends no broadcast, so listeners keep showing the old state.
    if (success) {
      LocalBroadcastManager.getInstance(BookmarkStore.appContext).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }
  }
}

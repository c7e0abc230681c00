/*
 * Rebuilds the folder list of the AddBookmarkDialog it was built with each time a
 * bookmarks-updated broadcast arrives, holding that dialog for its whole life.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refills the folder spinner of {@link AddBookmarkDialog} when the bookmarks-updated broadcast
 * arrives, so a folder made meanwhile is listed and preselected.
 */
final class BookmarksUpdatedReceiver extends BroadcastReceiver {
  final AddBookmarkDialog fragment;

  BookmarksUpdatedReceiver(AddBookmarkDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Every matching broadcast causes a full refill, because the intent carries nothing that is
    // read here.
    this.fragment.populateFolders();
  }
}

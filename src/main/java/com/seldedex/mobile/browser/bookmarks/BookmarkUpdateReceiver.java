/*
 * Forwards every bookmarks-updated broadcast to the listener held by a BookmarkObserver. The
 * listener is read from the observer at each delivery, not stored here.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes the bookmarks-updated broadcast on to the observer's listener. */
final class BookmarkUpdateReceiver extends BroadcastReceiver {
  final BookmarkObserver observer;

  BookmarkUpdateReceiver(BookmarkObserver observer) {
    this.observer = observer;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // The context and intent are never read, so any broadcast this receiver is registered for
    // triggers the callback.
    this.observer.listener.onBookmarksChanged();
  }
}

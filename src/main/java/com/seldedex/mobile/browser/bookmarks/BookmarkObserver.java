/*
 * Pairs a change listener with a receiver built around this observer; the receiver is created
 * before the constructor stores the listener.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.BroadcastReceiver;

public final class BookmarkObserver {
  public final BroadcastReceiver receiver = new BookmarkUpdateReceiver(this);
  BookmarkChangeListener listener;

  public BookmarkObserver(BookmarkChangeListener listener) {
    this.listener = listener;
  }

  public interface BookmarkChangeListener {
    void onBookmarksChanged();
  }
}

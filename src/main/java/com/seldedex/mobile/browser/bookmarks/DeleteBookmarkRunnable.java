package com.seldedex.mobile.browser.bookmarks;

/**
 * Helper {@link Runnable} that hands a bookmark of {@link AddBookmarkDialog} to the store in a
 * background thread.
 */
final class DeleteBookmarkRunnable implements Runnable {
  final Bookmark bookmark;
  final AddBookmarkDialog fragment;

  DeleteBookmarkRunnable(AddBookmarkDialog fragment, Bookmark bookmark) {
    this.fragment = fragment;
    this.bookmark = bookmark;
  }

  /**
   * Runs the store call off the main thread.
   */
  public final void run() {
    this.fragment.bookmarkStore.deleteBookmarkItem(this.bookmark);
  }
}

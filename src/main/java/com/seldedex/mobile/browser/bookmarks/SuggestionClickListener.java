package com.seldedex.mobile.browser.bookmarks;

import android.view.View;

import com.seldedex.mobile.browser.model.BookmarkEntry;

/**
 * Helper {@link View.OnClickListener} that fills the title and URL inputs with the suggestion
 * tagged on the clicked view.
 */
final class SuggestionClickListener implements View.OnClickListener {
  final AddBookmarkDialog fragment;

  SuggestionClickListener(AddBookmarkDialog fragment) {
    this.fragment = fragment;
  }

  /**
   * The clicked view's tag must be a BookmarkEntry.
   */
  public final void onClick(View v) {
    BookmarkEntry entry = (BookmarkEntry) v.getTag();
    this.fragment.titleField.setText(entry.title);
    this.fragment.urlField.setText(entry.url);
  }
}

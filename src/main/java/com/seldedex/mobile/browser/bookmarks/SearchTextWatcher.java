/*
 * Restarts the dialog's suggestion lookup on title edits, through the dialog's shared
 * textChangeCount and suggestionTask fields.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Helper {@link TextWatcher} in {@link AddBookmarkDialog} that starts a new suggestion lookup
 * whenever the title changes, skipping the first change.
 */
final class SearchTextWatcher implements TextWatcher {
  final AddBookmarkDialog fragment;

  SearchTextWatcher(AddBookmarkDialog fragment) {
    this.fragment = fragment;
  }

  public final void afterTextChanged(Editable text) {
  }
  public final void beforeTextChanged(CharSequence string, int start, int count, int after) {
  }
  public final void onTextChanged(CharSequence text, int start, int before, int count) {
    // Only calls made once the count is above 0 start a lookup, so with a count starting at 0 the
    // first change is skipped.
    if (this.fragment.textChangeCount > 0) {
      // An unfinished earlier lookup is cancelled, with interruption, so only the newest one runs.
      if (this.fragment.suggestionTask != null && this.fragment.suggestionTask.getStatus() != AsyncTask.Status.FINISHED) {
        this.fragment.suggestionTask.cancel(true);
      }
      this.fragment.suggestionTask = this.fragment.new SuggestionLoadTask();
      // The query is the title field's current text.
      this.fragment.suggestionTask.execute(new String[]{this.fragment.titleField.getText().toString()});
    }
    this.fragment.textChangeCount++;
  }
}

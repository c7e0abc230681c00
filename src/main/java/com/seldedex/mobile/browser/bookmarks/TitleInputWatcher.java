/*
 * Links a text field of AddBookmarkDialog to updateOkButtonState. Only onTextChanged does work, so
 * the OK state is worked out again after every typed, deleted or pasted change.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * {@link TextWatcher} for updating view fields as another text input of {@link AddBookmarkDialog}
 * is modified.
 */
final class TitleInputWatcher implements TextWatcher {
  final AddBookmarkDialog fragment;

  TitleInputWatcher(AddBookmarkDialog fragment) {
    this.fragment = fragment;
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // Do nothing
  }

  /**
   * Recomputes the dialog state on every edit of the watched field.
   */
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    // The text and offsets passed in are unused; only the notification matters.
    this.fragment.updateOkButtonState();
  }

  public final void afterTextChanged(Editable s) {
    // Do nothing
  }
}

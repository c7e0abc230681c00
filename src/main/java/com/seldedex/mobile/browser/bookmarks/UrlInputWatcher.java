/*
 * Like TitleInputWatcher, but attached to another input of AddBookmarkDialog. Each text change
 * calls updateOkButtonState, and the before and after hooks are empty.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * {@link TextWatcher} for updating view fields as the underlying text inputs for {@link
 * AddBookmarkDialog} are modified.
 */
final class UrlInputWatcher implements TextWatcher {
  /**
   * Recomputes the dialog state on every edit of the watched field.
   */
  final AddBookmarkDialog fragment;

  UrlInputWatcher(AddBookmarkDialog fragment) {
    this.fragment = fragment;
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // Do nothing
  }

  /**
   * Fires on each change, including text set in code.
   */
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    // s, start, before and count are unused; the call itself is the signal.
    this.fragment.updateOkButtonState();
  }

  public final void afterTextChanged(Editable s) {
    // Do nothing
  }
}

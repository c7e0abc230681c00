package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;

/** {@link DialogInterface.OnClickListener} of {@link BookmarkActivity} that does nothing. */
final class CancelClickListener implements DialogInterface.OnClickListener {
  final BookmarkActivity activity;

  CancelClickListener(BookmarkActivity activity) {
    this.activity = activity;
  }

  /**
   * The dialog dismisses itself, so no action is needed here.
   */
  public final void onClick(DialogInterface dialog, int id) {
    // Do nothing
  }
}

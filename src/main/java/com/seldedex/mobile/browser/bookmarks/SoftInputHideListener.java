/*
 * Button listener for AddBookmarkDialog. When clicked, it sets the host activity's window to
 * always hide the soft keyboard, ignoring the dialog and button id it is given.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * Helper {@link DialogInterface.OnClickListener} that sets the soft input mode on the activity to
 * which {@link AddBookmarkDialog} is attached.
 */
final class SoftInputHideListener implements DialogInterface.OnClickListener {
  final AddBookmarkDialog fragment;

  SoftInputHideListener(AddBookmarkDialog fragment) {
    this.fragment = fragment;
  }

  /**
   * getActivity() must be non-null here, so the dialog has to be attached when the button is
   * clicked.
   */
  public final void onClick(DialogInterface dialog, int id) {
    // This changes the activity's window rather than the dialog's, so the hidden mode stays after
    // the dialog closes.
    this.fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }
}

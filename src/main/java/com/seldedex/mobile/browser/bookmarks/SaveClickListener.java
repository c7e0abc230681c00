package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/** Click {@link DialogInterface.OnClickListener} for saving the changes in {@link AddBookmarkDialog}. */
final class SaveClickListener implements DialogInterface.OnClickListener {
  final AddBookmarkDialog fragment;

  SaveClickListener(AddBookmarkDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Outside ADD mode, or in EDIT mode with no edited item, nothing is saved and no broadcast is
    // sent.
    if (this.fragment.mode == AddBookmarkDialog.DialogMode.ADD) {
      AddBookmarkDialog.doAddBookmark(this.fragment, this.fragment.getUrlText(), this.fragment.getTitleText(), this.fragment.getSelectedFolder());
      // A local broadcast, so it reaches only receivers in this app process.
      LocalBroadcastManager.getInstance(this.fragment.getActivity()).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
      // Cleared so the next use of the dialog starts without a folder.
      this.fragment.parentFolder = null;
    } else if (this.fragment.mode == AddBookmarkDialog.DialogMode.EDIT && this.fragment.editedItem != null) {
      AddBookmarkDialog.doEditBookmark(this.fragment, this.fragment.editedItem);
      LocalBroadcastManager.getInstance(this.fragment.getActivity()).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
      this.fragment.parentFolder = null;
    }
  }
}

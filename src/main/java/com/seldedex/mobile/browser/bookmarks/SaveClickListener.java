package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;

/** Click {@link DialogInterface.OnClickListener} for saving the changes in {@link AddBookmarkDialog}. */
final class SaveClickListener implements DialogInterface.OnClickListener {
  final AddBookmarkDialog fragment;

  SaveClickListener(AddBookmarkDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Outside ADD mode, or in EDIT mode with no edited item, nothing is saved. The runnables that
    // save broadcast the update once the store is written.
    if (this.fragment.mode == AddBookmarkDialog.DialogMode.ADD) {
      this.fragment.doAddBookmark(this.fragment.getUrlText(), this.fragment.getTitleText(), this.fragment.getSelectedFolder());
      // Cleared so the next use of the dialog starts without a folder.
      this.fragment.parentFolder = null;
    } else if (this.fragment.mode == AddBookmarkDialog.DialogMode.EDIT && this.fragment.editedItem != null) {
      this.fragment.doUpdateBookmarkItem(this.fragment.editedItem);
      this.fragment.parentFolder = null;
    }
  }
}

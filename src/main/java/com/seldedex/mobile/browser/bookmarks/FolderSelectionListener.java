/*
 * Handles folder picks in the add-bookmark dialog. A pick titled like action_new_folder opens the
 * new-folder dialog. Any pick not titled like action_select_a_folder becomes the dialog's parent
 * folder, and the OK button state is checked again.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.view.View;
import android.widget.AdapterView;

import com.seldedex.mobile.browser.multilaser.R;

/** {@link AdapterView.OnItemSelectedListener} for handling folder selection in a dialog. */
final class FolderSelectionListener implements AdapterView.OnItemSelectedListener {
  final AddBookmarkDialog fragment;

  FolderSelectionListener(AddBookmarkDialog fragment) {
    this.fragment = fragment;
  }

  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The adapter item is looked up by the row id cast to int, not by position, and every item
    // must be a BookmarkFolder.
    BookmarkFolder folder = (BookmarkFolder) parent.getAdapter().getItem((int) id);
    if (folder.title.equalsIgnoreCase(this.fragment.getResources().getString(R.string.action_new_folder))) {
      // Opens dialog for typing in a new bookmark folder
      NewFolderDialog.newInstance().show(this.fragment.getFragmentManager(), null);
    }
    // Titles are compared ignoring case.
    if (!folder.title.equalsIgnoreCase(this.fragment.getResources().getString(R.string.action_select_a_folder))) {
      this.fragment.parentFolder = folder;
      this.fragment.updateOkButtonState();
    }
  }

  public final void onNothingSelected(AdapterView<?> parent) {

    // Do nothing
  }
}

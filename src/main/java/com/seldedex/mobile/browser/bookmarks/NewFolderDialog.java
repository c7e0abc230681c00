/*
 * Builds a plain dialog with one name field whose editor actions go to a DoneEditorActionListener
 * holding this fragment. createFolder passes a name to AddFolderRunnable on a new thread. store is
 * null until onCreateDialog runs, so anything reading it through this fragment depends on the
 * dialog having been created. The static folder field is shared by all instances and outlives any
 * one dialog.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import com.seldedex.mobile.browser.multilaser.R;

/**
 * Dialog fragment that asks for the name of a new bookmark folder. The keyboard's "done" creates
 * the folder and closes the dialog; back closes it without one.
 */
public class NewFolderDialog extends DialogFragment {
    /** The folder created last; {@link AddBookmarkDialog#populateFolders} preselects it. */
    static BookmarkFolder folder;

    EditText folderNameInput;
    BookmarkStore store;

    public static NewFolderDialog newInstance() {
        return new NewFolderDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        store = BookmarkStore.getInstance(getActivity());

        final Dialog dialog = new DismissOnBackDialog(this, getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.setTitle(R.string.action_new_folder);
        dialog.setContentView(R.layout.new_folder_dialog);
        // The name is confirmed with the keyboard's "done", so the keyboard is shown at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The field lives in the content view set above, so this lookup has to come after
        // setContentView.
        folderNameInput = (EditText) dialog.findViewById(R.id.folder_name);
        folderNameInput.setOnEditorActionListener(new DoneEditorActionListener(this));

        return dialog;
    }

    /**
     * Adds a top-level folder with the given name on a background thread.
     */
    final void createFolder(final String name) {
        // Each call starts its own raw thread, so two quick calls create two folders. The name is
        // not trimmed or checked for blank here.
        new Thread(new AddFolderRunnable(this, name)).start();
    }
}

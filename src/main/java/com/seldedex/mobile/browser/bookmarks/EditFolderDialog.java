/*
 * Shows a dialog prefilled with one folder's title and sends OK or Delete to onClick, which starts
 * an EditFolderRunnable on a new thread. folder must be set before onCreateDialog, which reads its
 * title; onClick reads its id. folderNameInput is filled in onCreateDialog and read in onClick, so
 * clicks depend on that order. Cancel has no listener and only closes the dialog.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.seldedex.mobile.browser.multilaser.R;

/**
 * Dialog fragment that renames or deletes a bookmark folder. The folder is handed over through
 * {@link #folder} before the dialog is shown.
 */
public class EditFolderDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * This is not kept in a Bundle, so a fragment rebuilt by the framework starts with it null.
     */
    BookmarkItem folder;

    private EditText folderNameInput;

    public static EditFolderDialog newInstance() {
        return new EditFolderDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.new_folder_dialog, null);
        folderNameInput = (EditText) view.findViewById(R.id.folder_name);
        // The current name is put in the field so onClick can compare against it and skip a rename
        // that changes nothing.
        folderNameInput.setText(folder.title);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_edit_folder)
                .setView(view)
                .setPositiveButton(R.string.action_ok, this)
                .setNeutralButton(R.string.action_delete, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * OK renames the folder to the typed name, if it is a new one and not blank; delete removes
     * the folder. The store is written on a background thread.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Neutral is the Delete button. Cancel has a null listener, so any other which arriving
        // here is OK.
        final boolean delete = which == DialogInterface.BUTTON_NEUTRAL;
        final String title = folderNameInput.getText().toString().trim();

        // For example, a folder "Work" given " Work " trims to "Work" and equals the title, so
        // nothing is written. A blank name is ignored unless deleting.
        if (delete || (title.length() > 0 && !title.equals(folder.title))) {
            // A null title tells the runnable to delete. Only the id is passed, and the runnable
            // fetches the folder again.
            new Thread(new EditFolderRunnable(BookmarkStore.getInstance(getActivity()), folder.id,
                    delete ? null : title)).start();
        }
    }
}

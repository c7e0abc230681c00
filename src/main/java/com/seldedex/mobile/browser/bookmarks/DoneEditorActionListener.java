/*
 * On the keyboard's done action, creates a folder from the trimmed input of the owning
 * NewFolderDialog when it is non-empty, then dismisses that dialog. A whitespace-only name just
 * closes it.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/*
    Listens for press of the "done" button on soft keyboards.
 */
final class DoneEditorActionListener implements TextView.OnEditorActionListener {
    final NewFolderDialog fragment;

    DoneEditorActionListener(final NewFolderDialog dialog) {
        fragment = dialog;
    }

    @Override
    public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String folderName = fragment.folderNameInput.getText().toString().trim();

            if (folderName.length() > 0) {
                fragment.createFolder(fragment.folderNameInput.getText().toString().trim());
            }

            fragment.getDialog().dismiss();
        }

        // Returns false for every action, so the event is not marked as handled.
        return false;
    }

}

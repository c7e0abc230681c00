/*
 * Undoes any edit to the custom folder field that leaves the caret inside the root prefix by
 * restoring the text captured just before the change.
 */
package com.seldedex.mobile.browser.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class PrefixGuardWatcher implements TextWatcher {
    final DownloadFolderClickListener owner;
    final EditText input;
    final int prefixLength;
    String previousText;

    PrefixGuardWatcher(DownloadFolderClickListener owner, EditText input, int prefixLength) {
        this.owner = owner;
        this.input = input;
        this.prefixLength = prefixLength;
        previousText = "";
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        // A snapshot is taken before every change, so it always holds the last text that passed
        // the check.
        previousText = input.getText().toString();
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // guard against cursor going inside prefix
        if (input.getSelectionStart() < prefixLength) {
            // The watcher detaches while restoring; otherwise setText would run it again and
            // overwrite the snapshot.
            input.removeTextChangedListener(owner.folderWatcher);
            input.setText(previousText);
            input.addTextChangedListener(owner.folderWatcher);
            input.setSelection(previousText.length());
        }
    }
}

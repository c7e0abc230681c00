/*
 * Moves the caret to the end of the custom folder field whenever the field gains focus, so typing
 * continues after the folder name rather than inside the root prefix.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;
import android.widget.EditText;

final class FocusCaretListener implements View.OnFocusChangeListener {
    final DownloadFolderClickListener owner;
    final EditText input;

    FocusCaretListener(DownloadFolderClickListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        if (focused) {
            input.setSelection(input.getText().toString().length());
        }
    }
}

/*
 * On a tap in the custom folder field, moves the caret to the end when the tap left it inside the
 * root prefix. With an 11-character prefix, a caret at 4 jumps to the end, while a caret at 11 or
 * later stays where it is.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;
import android.widget.EditText;

final class PrefixCaretClickListener implements View.OnClickListener {
    final DownloadFolderClickListener owner;
    final EditText input;
    final int prefixLength;

    PrefixCaretClickListener(DownloadFolderClickListener owner, EditText input, int prefixLength) {
        this.owner = owner;
        this.input = input;
        this.prefixLength = prefixLength;
    }

    @Override
    public final void onClick(View view) {
        if (input.getSelectionStart() < prefixLength) {
            input.setSelection(input.getText().toString().length());
        }
    }
}

/*
 * Saves the download location chosen in the dialog. The checked radio's position within the group
 * becomes downloadLocationSelection. Position 0 stores the system downloads directory name, and
 * any other position stores the field text after the root prefix; the settings row label is then
 * rebuilt from the stored folder.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.util.AppPaths;

final class DownloadFolderOkListener implements DialogInterface.OnClickListener {
    final DownloadFolderClickListener owner;
    final RadioGroup group;
    final EditText input;
    final int prefixLength;

    DownloadFolderOkListener(DownloadFolderClickListener owner, RadioGroup group, EditText input, int prefixLength) {
        this.owner = owner;
        this.group = group;
        this.input = input;
        this.prefixLength = prefixLength;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int id = group.getCheckedRadioButtonId();
        View radioButton = group.findViewById(id);
        // The index comes from the button's position among the group's children, not from its id,
        // so it depends on the radio buttons being laid out in choice order.
        int idx = group.indexOfChild(radioButton);
        owner.owner.prefs.putInt("downloadLocationSelection", idx);
        if (idx == 0) {
            owner.owner.prefs.putString("download", Environment.DIRECTORY_DOWNLOADS);
        } else {
            // Cuts off "root/" by length, so with an 11-character prefix "xxxxxxxxxx/Music" stores
            // "Music"; the prefix watcher keeps the text from becoming shorter than the prefix.
            owner.owner.prefs.putString("download", input.getText().toString().substring(prefixLength));
        }
        // The label is rebuilt from what was just stored, in the same root-slash-folder form the
        // dialog uses.
        owner.owner.downloadFolderText.setText(AppPaths.ROOT + "/" + owner.owner.prefs.getDownloadFolder());
    }
}

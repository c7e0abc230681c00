/*
 * Switches the download dialog's field with the radio choice. setting0 hides the field and
 * detaches the prefix watcher. setting1 refills it with the prefix and stored folder, shows it,
 * reattaches the watcher and puts the caret at the end.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.multilaser.R;

final class RadioPrefixListener implements RadioGroup.OnCheckedChangeListener {
    final DownloadFolderClickListener owner;
    final EditText input;
    final String prefix;

    RadioPrefixListener(DownloadFolderClickListener owner, EditText input, String prefix) {
        this.owner = owner;
        this.input = input;
        this.prefix = prefix;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.setting0) {
            input.setVisibility(View.GONE);
            input.removeTextChangedListener(owner.folderWatcher);
        }
        if (checkedId == R.id.setting1) {
            // Refilling from prefs drops any unsaved typing. It happens before the watcher is
            // attached, so the refill itself is not checked against the prefix.
            input.setText(prefix + owner.owner.prefs.getDownloadFolder());
            int len = input.getText().toString().length();
            input.setVisibility(View.VISIBLE);
            input.addTextChangedListener(owner.folderWatcher);
            input.requestFocus();
            input.setSelection(len);
        }
    }
}

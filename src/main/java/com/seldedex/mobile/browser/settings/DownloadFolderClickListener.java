/*
 * Opens the download location dialog from the general settings page, with two radio choices and a
 * text field for a custom folder that starts with the root path and a slash. The field's listeners
 * keep the caret and edits after that prefix: PrefixGuardWatcher (kept in folderWatcher),
 * PrefixCaretClickListener and FocusCaretListener. RadioPrefixListener shows or hides the field
 * when the choice changes, and DownloadFolderOkListener saves the result when OK is pressed. The
 * watcher is stored in a field so the radio listener and the watcher itself can remove and re-add
 * that same instance.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.AppPaths;
import com.seldedex.mobile.browser.util.DialogHelper;

final class DownloadFolderClickListener implements View.OnClickListener {
    final GeneralSettingsFragment owner;

    /**
     * Replaced each time the dialog opens; the watcher and RadioPrefixListener read it through
     * this object to detach and reattach it.
     */
    TextWatcher folderWatcher;

    DownloadFolderClickListener(GeneralSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // getActivity returns null while the fragment is not attached, so a click in that state
        // does nothing.
        if (owner.isAdded()) {
            Activity ctx = owner.getActivity();
            AlertDialog.Builder settingsDialog = new AlertDialog.Builder(ctx);
            LayoutInflater li = ctx.getLayoutInflater();
            View v = li.inflate(R.layout.radio_settings_template, null);
            settingsDialog.setView(v);
            settingsDialog.setTitle(owner.getResources().getString(R.string.title_download_location));
            owner.downloadFolder = owner.prefs.getDownloadFolder();

            String rootPath = AppPaths.ROOT;
            rootPath += "/";
            // The prefix length counts the slash, so a root of 10 characters gives 11, and every
            // listener treats positions below that as the protected prefix.
            int prefixLen = rootPath.length();

            EditText directoryEntry = (EditText) v.findViewById(R.id.custom_entry);

            int[] radioSet = {R.id.setting0, R.id.setting1};
            String[] settings = owner.getResources().getStringArray(R.array.download_folder);
            RadioGroup group = (RadioGroup) v.findViewById(R.id.radio_settings_group);
            // Radio position 0 means the system downloads folder and 1 means the custom folder.
            // The download_folder array must supply at least two labels.
            for (int counter = 0, size = radioSet.length; counter < size; counter++) {
                RadioButton selection = (RadioButton) v.findViewById(radioSet[counter]);
                selection.setText(settings[counter]);
                selection.setVisibility(View.VISIBLE);
                selection.setChecked(counter == owner.prefs.getDownloadLocationSelection());
            }

            folderWatcher = new PrefixGuardWatcher(this, directoryEntry, prefixLen);

            // keep cursor after prefix
            directoryEntry.setOnClickListener(new PrefixCaretClickListener(this, directoryEntry, prefixLen));

            // keep cursor at end
            directoryEntry.setOnFocusChangeListener(new FocusCaretListener(this, directoryEntry));

            // With a custom folder stored, the field starts visible, filled with prefix plus
            // folder and the caret at the end. The watcher is attached only after setText, so the
            // initial fill is not checked against the prefix.
            if (owner.prefs.getDownloadLocationSelection() == 1) {
                directoryEntry.setText(rootPath + owner.prefs.getDownloadFolder());
                int len = directoryEntry.getText().toString().length();
                directoryEntry.setVisibility(View.VISIBLE);

                directoryEntry.addTextChangedListener(folderWatcher);
                directoryEntry.requestFocus();
                directoryEntry.setSelection(len);
            }

            group.setOnCheckedChangeListener(new RadioPrefixListener(this, directoryEntry, rootPath));

            settingsDialog.setPositiveButton(owner.getResources().getString(R.string.action_ok), new DownloadFolderOkListener(this, group, directoryEntry, prefixLen));
            AlertDialog dialog = settingsDialog.create();
            dialog.show();
            // Styling is applied after show, once the dialog's views exist.
            DialogHelper.DialogStyler.style(ctx, dialog);
        }
    }
}

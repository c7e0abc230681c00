/*
 * Builds the homepage dialog on every tap: four radio buttons labelled from the fragment's
 * homepage options, with the stored option checked, plus a URL field shown when the custom option
 * is stored. HomepageRadioListener follows each change of option and gets this listener and the
 * URL field. The OK button goes to HomepageDialogClickListener, which also gets the group and the
 * radio ids. Both reach the fragment and the tab stack through this listener.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.tabs.TabStack;
import com.seldedex.mobile.browser.util.DialogHelper;

/**
 * Opens the homepage dialog: the default homepage, the current page, a blank page or a custom URL.
 */
final class HomepageClickListener implements View.OnClickListener {
    final GeneralSettingsFragment settings;
    /** The browser's tabs; the current page is the selected one. */
    final TabStack tabs;

    HomepageClickListener(GeneralSettingsFragment settings) {
        this.settings = settings;
        // Looked up once, when the fragment wires the row, not on each tap.
        tabs = TabManager.getInstance().getTabs(false);
    }

    @Override
    public final void onClick(View view) {
        // A tap after the fragment is detached does nothing, since getActivity and getResources
        // need an attached fragment.
        if (settings.isAdded()) {
            Activity ctx = settings.getActivity();
            AlertDialog.Builder settingsDialog = new AlertDialog.Builder(ctx);
            // Inflated with no parent, because the dialog supplies its own container.
            View v = ctx.getLayoutInflater().inflate(R.layout.radio_settings_template, null);
            settingsDialog.setView(v);
            settingsDialog.setTitle(settings.getResources().getString(R.string.title_homepage));

            EditText customUrlInput = (EditText) v.findViewById(R.id.custom_entry);

            // Checked before the group's listener is attached, so the stored homepage is kept.
            int[] radioSet = {R.id.setting0, R.id.setting1, R.id.setting2, R.id.setting3};
            for (int counter = 0; counter < radioSet.length; counter++) {
                RadioButton selection = (RadioButton) v.findViewById(radioSet[counter]);
                selection.setText(settings.getHomepageLabel(counter));
                selection.setVisibility(View.VISIBLE);
                selection.setChecked(counter == settings.homepageIndex);
            }
            // Only the custom option, index 3, puts the stored homepage in the URL field and shows
            // it.
            if (settings.homepageIndex == 3) {
                customUrlInput.setText(settings.homepage);
                customUrlInput.setVisibility(View.VISIBLE);
            }

            RadioGroup group = (RadioGroup) v.findViewById(R.id.radio_settings_group);
            group.setOnCheckedChangeListener(new HomepageRadioListener(this, customUrlInput));

            settingsDialog.setPositiveButton(settings.getResources().getString(R.string.action_ok), new HomepageDialogClickListener(this, group, radioSet, customUrlInput));
            AlertDialog dialog = settingsDialog.create();
            dialog.show();
            // Styled after show, once the dialog's views exist.
            DialogHelper.DialogStyler.style(ctx, dialog);
        }
    }
}

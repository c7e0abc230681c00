/*
 * Opens the text size dialog from the general settings page with five radio choices labelled from
 * the text_size array and the stored size checked. It passes the group and its ids to
 * TextSizeOkListener for the OK button.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.DialogHelper;

final class TextSizeClickListener implements View.OnClickListener {
    final GeneralSettingsFragment owner;

    TextSizeClickListener(GeneralSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // getActivity returns null while the fragment is not attached, so the dialog opens only
        // when it is attached.
        if (owner.isAdded()) {
            Activity ctx = owner.getActivity();

            AlertDialog.Builder settingsDialog = new AlertDialog.Builder(ctx);

            LayoutInflater li = ctx.getLayoutInflater();
            View v = li.inflate(R.layout.radio_settings_template, null);
            settingsDialog.setView(v);

            settingsDialog.setTitle(owner.getResources().getString(R.string.title_text_size));

            int textSize = owner.prefs.getTextSize();

            int[] radioSet =
                    {R.id.setting0, R.id.setting1, R.id.setting2, R.id.setting3, R.id.setting4};
            // The text_size array must have at least five entries, one for each radio id.
            String[] settings = owner.getResources().getStringArray(R.array.text_size);

            RadioGroup group = (RadioGroup) v.findViewById(R.id.radio_settings_group);

            for (int counter = 0, size = radioSet.length; counter < size; counter++) {
                RadioButton selection = (RadioButton) v.findViewById(radioSet[counter]);
                selection.setText(settings[counter]);
                selection.setVisibility(View.VISIBLE);
                // The stored size counts from 1, so size 3 checks setting2, and a stored value
                // outside 1 to 5 leaves no choice checked.
                selection.setChecked(counter == textSize - 1);
            }

            settingsDialog.setPositiveButton(owner.getResources().getString(R.string.action_ok), new TextSizeOkListener(this, group, radioSet));
            AlertDialog dialog = settingsDialog.create();
            dialog.show();
            DialogHelper.DialogStyler.style(ctx, dialog);
        }
    }
}

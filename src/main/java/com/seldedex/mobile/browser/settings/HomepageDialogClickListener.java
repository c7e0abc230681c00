/*
 * Applies the homepage choice when the dialog's OK button is pressed. It finds which of the given
 * radio ids is checked, then takes the homepage from the current tab for setting1 or from the
 * custom field for setting3. Other choices rely on the value HomepageRadioListener already wrote.
 * It then saves the URL, a user-changed flag and the choice index, and updates the label on the
 * settings page.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.multilaser.R;

final class HomepageDialogClickListener implements DialogInterface.OnClickListener {
    final HomepageClickListener owner;
    final RadioGroup group;
    final int[] ids;
    final EditText customUrlInput;

    HomepageDialogClickListener(HomepageClickListener owner, RadioGroup group, int[] ids, EditText customUrlInput) {
        this.owner = owner;
        this.group = group;
        this.ids = ids;
        this.customUrlInput = customUrlInput;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int id = group.getCheckedRadioButtonId();
        int selection = 0;
        // Only the entry matching the checked id reaches the saving code and returns; if no id
        // matches, nothing is saved.
        for (int i = 0, size = ids.length; i < size; i++) {
            if (id == ids[i]) {
                selection = i;
            } else {
                continue;
            }

            if (id == R.id.setting1) {
                // When the selected tab entry is null, the homepage keeps whatever value it
                // already had.
                LightningView current = owner.tabs.get(owner.tabs.selectedIndex);
                if (current != null) {
                    owner.settings.homepage = current.getUrl();
                }
            }

            if (id == R.id.setting3) {
                String text = customUrlInput.getText().toString();
                if (!text.contains("://")) {
                    text = "http://" + text;
                }
                owner.settings.homepage = text;
            }

            owner.settings.prefs.putString("home", owner.settings.homepage);
            owner.settings.prefs.putBoolean("homepageUserChanged", true);
            owner.settings.homepageIndex = selection;
            // The label shows the URL itself, or the index's label when no homepage string is set.
            owner.settings.homepageText.setText(owner.settings.homepage == null
                ? owner.settings.getHomepageLabel(owner.settings.homepageIndex) : owner.settings.homepage);
            owner.settings.prefs.putInt("homepageIndex", owner.settings.homepageIndex);
            return;
        }
    }
}

package com.seldedex.mobile.browser.settings;

import android.view.View;

/**
 * Tapping anywhere on the row flips the checkbox, so the whole row acts as the toggle.
 */
final class SecondToggleRowClickListener implements View.OnClickListener {
    final GeneralSettingsFragment owner;

    SecondToggleRowClickListener(GeneralSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.secondToggleBox.setChecked(!owner.secondToggleBox.isChecked());
    }
}

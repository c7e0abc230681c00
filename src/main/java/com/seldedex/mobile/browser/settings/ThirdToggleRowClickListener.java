package com.seldedex.mobile.browser.settings;

import android.view.View;

/**
 * Tapping anywhere on the row flips the checkbox, so the whole row acts as the toggle.
 */
final class ThirdToggleRowClickListener implements View.OnClickListener {
    final GeneralSettingsFragment owner;

    ThirdToggleRowClickListener(GeneralSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.thirdToggleBox.setChecked(!owner.thirdToggleBox.isChecked());
    }
}

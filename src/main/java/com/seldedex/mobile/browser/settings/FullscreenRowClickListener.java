/*
 * Reads the box from the fragment at tap time; the flip fires the box's PreferenceCheckListener,
 * which stores the fullscreen key.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;

/**
 * Tapping anywhere on the row flips the checkbox, so the whole row acts as the toggle.
 */
final class FullscreenRowClickListener implements View.OnClickListener {
    final GeneralSettingsFragment owner;

    FullscreenRowClickListener(GeneralSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.fullscreenBox.setChecked(!owner.fullscreenBox.isChecked());
    }
}

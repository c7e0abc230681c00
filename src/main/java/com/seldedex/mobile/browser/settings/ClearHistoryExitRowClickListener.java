/*
 * Reads the box from the fragment at tap time, so onCreateView must have run; setChecked then
 * fires the box's PreferenceCheckListener, which stores the new value.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;

/**
 * Tapping anywhere on the row flips the checkbox, so the whole row acts as the toggle.
 */
final class ClearHistoryExitRowClickListener implements View.OnClickListener {
    final GeneralSettingsFragment owner;

    ClearHistoryExitRowClickListener(GeneralSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.clearHistoryExitBox.setChecked(!owner.clearHistoryExitBox.isChecked());
    }
}

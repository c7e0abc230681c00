/*
 * Binds PreferenceCheckListener to the popups key in the owner's prefs, read at construction.
 */
package com.seldedex.mobile.browser.settings;

/**
 * Stores whether pages may open popups.
 */
final class PopupsCheckListener extends PreferenceCheckListener {
    PopupsCheckListener(AdvancedSettingsFragment owner) {
        super(owner.prefs, "popups");
    }
}

/*
 * Binds PreferenceCheckListener to the restoreTabs key in the owner's prefs, fixed at
 * construction.
 */
package com.seldedex.mobile.browser.settings;

/**
 * Stores whether the last session's tabs are restored on start.
 */
final class RestoreTabsCheckListener extends PreferenceCheckListener {
    RestoreTabsCheckListener(AdvancedSettingsFragment owner) {
        super(owner.prefs, "restoreTabs");
    }
}

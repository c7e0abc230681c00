/*
 * Binds PreferenceCheckListener to the cookies key in the owner's prefs, read at construction.
 */
package com.seldedex.mobile.browser.settings;

/**
 * Stores whether cookies are accepted.
 */
final class CookiesCheckListener extends PreferenceCheckListener {
    CookiesCheckListener(AdvancedSettingsFragment owner) {
        super(owner.prefs, "cookies");
    }
}

/*
 * Binds PreferenceCheckListener to the incognitoCookies key in the owner's prefs, fixed at
 * construction.
 */
package com.seldedex.mobile.browser.settings;

/**
 * Stores whether incognito tabs accept cookies.
 */
final class IncognitoCheckListener extends PreferenceCheckListener {
    IncognitoCheckListener(AdvancedSettingsFragment owner) {
        super(owner.prefs, "incognitoCookies");
    }
}

/*
 * Reads owner.incognitoCookiesBox at construction, so that box must already be assigned.
 */
package com.seldedex.mobile.browser.settings;

/**
 * The incognito cookies row flips its checkbox.
 */
final class IncognitoRowClickListener extends CheckBoxRowClickListener {
    IncognitoRowClickListener(AdvancedSettingsFragment owner) {
        super(owner.incognitoCookiesBox);
    }
}

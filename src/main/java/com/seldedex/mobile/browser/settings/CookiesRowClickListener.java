/*
 * Reads owner.cookiesBox at construction, so that box must already be assigned.
 */
package com.seldedex.mobile.browser.settings;

/**
 * The allow cookies row flips its checkbox.
 */
final class CookiesRowClickListener extends CheckBoxRowClickListener {
    CookiesRowClickListener(AdvancedSettingsFragment owner) {
        super(owner.cookiesBox);
    }
}

/*
 * Reads owner.restoreTabsBox at construction, so that box must already be assigned.
 */
package com.seldedex.mobile.browser.settings;

/**
 * The restore tabs row flips its checkbox.
 */
final class RestoreTabsRowClickListener extends CheckBoxRowClickListener {
    RestoreTabsRowClickListener(AdvancedSettingsFragment owner) {
        super(owner.restoreTabsBox);
    }
}

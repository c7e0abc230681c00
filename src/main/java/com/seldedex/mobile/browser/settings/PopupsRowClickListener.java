/*
 * Reads owner.popupsBox at construction, so that box must already be assigned.
 */
package com.seldedex.mobile.browser.settings;

/**
 * The allow popups row flips its checkbox.
 */
final class PopupsRowClickListener extends CheckBoxRowClickListener {
    PopupsRowClickListener(AdvancedSettingsFragment owner) {
        super(owner.popupsBox);
    }
}

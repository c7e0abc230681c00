/*
 * Binds PreferenceCheckListener to the blockImages key in the owner's prefs.
 */
package com.seldedex.mobile.browser.settings;

/**
 * Stores whether page images are blocked.
 */
final class ImagesCheckListener extends PreferenceCheckListener {
    ImagesCheckListener(AdvancedSettingsFragment owner) {
        super(owner.prefs, "blockImages");
    }
}

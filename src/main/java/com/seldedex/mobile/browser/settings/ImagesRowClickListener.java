/*
 * Reads owner.imagesBox at construction, so the box must be assigned before this is made.
 */
package com.seldedex.mobile.browser.settings;

/**
 * The block images row flips its checkbox.
 */
final class ImagesRowClickListener extends CheckBoxRowClickListener {
    ImagesRowClickListener(AdvancedSettingsFragment owner) {
        super(owner.imagesBox);
    }
}

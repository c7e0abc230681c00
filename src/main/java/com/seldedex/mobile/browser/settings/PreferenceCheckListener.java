/*
 * Base check listener: every change of the box, whether tapped directly or flipped by a row
 * listener through setChecked, is written at once as a boolean under the fixed key given at
 * construction.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.CompoundButton;

import com.seldedex.mobile.browser.preferences.BrowserPreferences;

/**
 * Stores a settings checkbox's state under its preference key.
 */
class PreferenceCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BrowserPreferences prefs;
    final String key;

    PreferenceCheckListener(BrowserPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        prefs.putBoolean(key, checked);
    }
}

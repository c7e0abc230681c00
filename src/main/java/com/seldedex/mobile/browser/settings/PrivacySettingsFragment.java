/*
 * Builds the privacy screen from the stored clear-on-exit preferences, with two toggles wired like
 * the general ones: a row tap flips its box, and the box's PreferenceCheckListener stores the
 * change. Nothing is kept in fields, because the listeners hold the boxes and prefs themselves.
 */
package com.seldedex.mobile.browser.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;

/**
 * Privacy settings: whether the cache and the cookies are cleared when the browser closes.
 */
public final class PrivacySettingsFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        BrowserPreferences prefs = BrowserPreferences.getInstance(getActivity());

        View rootView = inflater.inflate(R.layout.privacy_settings, container, false);

        CheckBox clearCacheBox = (CheckBox) rootView.findViewById(R.id.cbClearCacheExit);
        CheckBox clearCookiesBox = (CheckBox) rootView.findViewById(R.id.cbClearCookiesExit);

        // Set before the check listeners are attached, so restoring the stored state does not
        // write it back.
        clearCacheBox.setChecked(prefs.shouldClearCache());
        clearCookiesBox.setChecked(prefs.shouldClearCookies());

        // Each row gets the plain CheckBoxRowClickListener with its box passed in directly.
        rootView.findViewById(R.id.rClearCacheExit).setOnClickListener(new CheckBoxRowClickListener(clearCacheBox));
        rootView.findViewById(R.id.rClearCookiesExit).setOnClickListener(new CheckBoxRowClickListener(clearCookiesBox));
        clearCacheBox.setOnCheckedChangeListener(new PreferenceCheckListener(prefs, "clearCacheExit"));
        clearCookiesBox.setOnCheckedChangeListener(new PreferenceCheckListener(prefs, "clearCookiesExit"));

        return rootView;
    }
}

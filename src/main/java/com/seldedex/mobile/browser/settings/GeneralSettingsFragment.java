/*
 * Builds the general settings screen from the stored preferences and wires each row to a listener
 * that reads the fragment's package-private fields. The dialog rows (download folder, text size
 * and homepage) get click listeners that hold this fragment. Each of the three toggles gets a row
 * listener that flips its box and a PreferenceCheckListener that writes the new state. All fields
 * must be set in onCreateView before any of these listeners runs, because the listeners read them
 * at tap time.
 */
package com.seldedex.mobile.browser.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.util.AppPaths;

/**
 * General settings: download folder, text size, homepage, and the full screen, hide toolbar and
 * clear history on exit toggles.
 */
public final class GeneralSettingsFragment extends Fragment {

    /**
     * Shared with the row listeners, which write the chosen values through it.
     */
    BrowserPreferences prefs;

    String downloadFolder;

    TextView downloadFolderText;

    /** The homepage chosen last; shown in the homepage row. */
    String homepage;

    /** The homepage option chosen last: 0 default, 1 current page, 2 blank page, 3 custom. */
    int homepageIndex;

    TextView homepageText;

    CheckBox fullscreenBox;

    CheckBox hideToolbarBox;

    CheckBox clearHistoryExitBox;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        prefs = BrowserPreferences.getInstance(getActivity());

        View rootView = inflater.inflate(R.layout.general_settings, container, false);

        downloadFolder = prefs.getDownloadFolder();
        downloadFolderText = (TextView) rootView.findViewById(R.id.downloadFolderText);
        // Shown as a path under AppPaths.ROOT, while downloadFolder keeps only the folder name.
        downloadFolderText.setText(AppPaths.ROOT + "/" + downloadFolder);
        rootView.findViewById(R.id.layoutDownload).setOnClickListener(new DownloadFolderClickListener(this));

        rootView.findViewById(R.id.layoutTextSize).setOnClickListener(new TextSizeClickListener(this));

        homepage = prefs.getHomeUrl();
        // Read straight from the shared preferences; it is 0, the default option, when nothing is
        // stored.
        homepageIndex = prefs.sharedPreferences.getInt("homepageIndex", 0);
        homepageText = (TextView) rootView.findViewById(R.id.homepageText);
        // A null home URL falls back to the option's label; for example, index 2 shows the blank
        // page label.
        homepageText.setText(homepage == null ? getHomepageLabel(homepageIndex) : homepage);
        rootView.findViewById(R.id.layoutHomepage).setOnClickListener(new HomepageClickListener(this));

        fullscreenBox = (CheckBox) rootView.findViewById(R.id.cbFullscreen);
        hideToolbarBox = (CheckBox) rootView.findViewById(R.id.cbHideToolbar);
        clearHistoryExitBox = (CheckBox) rootView.findViewById(R.id.cbClearHistoryExit);

        // Saved values are set before the check listeners are attached, so they are not written back.
        fullscreenBox.setChecked(prefs.shouldUseFullscreen());
        hideToolbarBox.setChecked(prefs.isToolbarHidden());
        clearHistoryExitBox.setChecked(prefs.shouldClearHistory());

        rootView.findViewById(R.id.rFullscreen).setOnClickListener(new FullscreenRowClickListener(this));
        rootView.findViewById(R.id.rHideToolbar).setOnClickListener(new HideToolbarRowClickListener(this));
        rootView.findViewById(R.id.rClearHistoryExit).setOnClickListener(new ClearHistoryExitRowClickListener(this));
        fullscreenBox.setOnCheckedChangeListener(new PreferenceCheckListener(prefs, "fullscreen"));
        hideToolbarBox.setOnCheckedChangeListener(new PreferenceCheckListener(prefs, "hideToolbar"));
        clearHistoryExitBox.setOnCheckedChangeListener(new PreferenceCheckListener(prefs, "clearHistoryExit"));

        return rootView;
    }

    /**
     * The name of a homepage option, 0 to 3.
     */
    String getHomepageLabel(int homepageIndex) {
        // The index must fall within homepage_options, because a stored value outside it throws
        // ArrayIndexOutOfBoundsException here.
        return getResources().getStringArray(R.array.homepage_options)[homepageIndex];
    }
}

/*
 * Builds the advanced settings page by inflating the layout and copying each toggle's stored value
 * from the shared BrowserPreferences into its check box. It also fills in the rendering mode label
 * and, on Lollipop and later, the data-saved total, then attaches the listeners. Each toggle gets
 * two listeners, one on the whole row and one on the check box itself. Every listener receives
 * this fragment so it can reach the package-visible fields prefs, the boxes and renderText.
 */
package com.seldedex.mobile.browser.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;

public final class AdvancedSettingsFragment extends Fragment {

    /**
     * Package-visible, like the other boxes and renderText, so the row and check listeners that
     * receive this fragment can read and flip them.
     */
    CheckBox popupsBox;

    CheckBox cookiesBox;

    CheckBox incognitoCookiesBox;

    CheckBox imagesBox;

    CheckBox restoreTabsBox;
    
    TextView renderText;

    private TextView dataSavedText;

    /**
     * Set at the start of onCreateView; the listeners read it through the fragment, so it must be
     * assigned before any row can be clicked.
     */
    BrowserPreferences prefs;

    private View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        prefs = BrowserPreferences.getInstance(getActivity());

        rootView = inflater.inflate(R.layout.advanced_settings, container, false);

        RelativeLayout layoutImages = (RelativeLayout) rootView.findViewById(R.id.layoutImages);
        RelativeLayout layoutPopups = (RelativeLayout) rootView.findViewById(R.id.rAllowPopups);
        RelativeLayout layoutCookies = (RelativeLayout) rootView.findViewById(R.id.rAllowCookies);
        RelativeLayout layoutIncognitoCookies =
                (RelativeLayout) rootView.findViewById(R.id.rAllowIncognitoCookies);
        RelativeLayout layoutRestoreTabs = (RelativeLayout) rootView.findViewById(R.id.rRestoreTabs);
        popupsBox = (CheckBox) rootView.findViewById(R.id.cbAllowPopups);
        cookiesBox = (CheckBox) rootView.findViewById(R.id.cbAllowCookies);
        incognitoCookiesBox = (CheckBox) rootView.findViewById(R.id.cbAllowIncognitoCookies);
        imagesBox = (CheckBox) rootView.findViewById(R.id.cbBlockImages);
        restoreTabsBox = (CheckBox) rootView.findViewById(R.id.cbRestoreTabs);

        // The stored values are applied before the change listeners are attached further down, so
        // loading them does not fire those listeners.
        popupsBox.setChecked(prefs.isPopupsAllowed());
        cookiesBox.setChecked(prefs.isCookiesAllowed());
        incognitoCookiesBox.setChecked(prefs.isIncognitoCookiesAllowed());
        imagesBox.setChecked(prefs.isImagesBlocked());
        restoreTabsBox.setChecked(prefs.isRestoreEnabled());
        
        renderText = (TextView) rootView.findViewById(R.id.renderText);
        // The stored mode number is turned into a localized label by getRenderingModeName.
        renderText.setText(getRenderingModeName(prefs.getRenderingMode()));

        dataSavedText = (TextView) rootView.findViewById(R.id.dataSavedText);
        // Below Lollipop the data-saved line is hidden and the images row keeps its layout label.
        // From Lollipop on, the row is relabelled as data saving mode and the saved total is
        // shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dataSavedText.setVisibility(View.GONE);
        } else {
            TextView blockImgText = (TextView) rootView.findViewById(R.id.textViewBlockImg);
            blockImgText.setText(R.string.data_saving_mode);
            // Formats with two decimals in the default locale, so 3.14159 becomes "3.14 MB "
            // followed by the saved string, and some locales use a comma instead of a point.
            dataSavedText.setText(String.format("%.2f", prefs.getTotalDataSaved()) +
                    " MB " + getResources().getString(R.string.saved));
        }

        layoutPopups.setOnClickListener(new PopupsRowClickListener(this));
        layoutCookies.setOnClickListener(new CookiesRowClickListener(this));
        layoutIncognitoCookies.setOnClickListener(new IncognitoRowClickListener(this));
        layoutImages.setOnClickListener(new ImagesRowClickListener(this));
        layoutRestoreTabs.setOnClickListener(new RestoreTabsRowClickListener(this));
        popupsBox.setOnCheckedChangeListener(new PopupsCheckListener(this));
        cookiesBox.setOnCheckedChangeListener(new CookiesCheckListener(this));
        incognitoCookiesBox.setOnCheckedChangeListener(new IncognitoCheckListener(
                this));
        imagesBox.setOnCheckedChangeListener(new ImagesCheckListener(this));
        restoreTabsBox.setOnCheckedChangeListener(new RestoreTabsCheckListener(this));
        
        LinearLayout layoutRendering = (LinearLayout)
                rootView.findViewById(R.id.layoutRendering);
        layoutRendering.setOnClickListener(new RenderingRowClickListener(this));
        

        return rootView;
    }

    /**
     * Maps modes 0 to 3 to the normal, inverted, grayscale and inverted grayscale names; any other
     * value matches no case and returns null.
     */
    String getRenderingModeName(int renderingMode) {
        String rendering = null;

        switch (renderingMode) {
            case 0:
                rendering = getString(R.string.name_normal);
                break;
            case 1:
                rendering = getString(R.string.name_inverted);
                break;
            case 2:
                rendering = getString(R.string.name_grayscale);
                break;
            case 3:
                rendering = getString(R.string.name_inverted_grayscale);
                break;
        }
        return rendering;
    }
}

/*
 * Returns the same accent colour for every position, looked up from the activity's theme through
 * DialogStyler.getThemeColor on each call, so every tab's indicator shares one colour.
 */
package com.seldedex.mobile.browser.settings;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.DialogHelper;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

/**
 * Colours the line under the selected settings tab with the theme's accent colour.
 */
final class TabColorizer implements SlidingTabLayout.TabColorizer {
    final SettingsActivity activity;

    TabColorizer(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getIndicatorColor(int position) {
        return DialogHelper.DialogStyler.getThemeColor(activity, R.attr.colorAccent);
    }
}

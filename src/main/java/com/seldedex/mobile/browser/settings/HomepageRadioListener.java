/*
 * Reacts to homepage radio changes while the dialog is open. The default and blank choices write
 * the homepage right away, and the custom URL field is visible only while setting3 is checked.
 * setting1 writes nothing here, because the current tab's URL is read when OK is pressed.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.multilaser.R;

final class HomepageRadioListener implements RadioGroup.OnCheckedChangeListener {
    final HomepageClickListener owner;
    final EditText customUrlInput;

    HomepageRadioListener(HomepageClickListener owner, EditText customUrlInput) {
        this.owner = owner;
        this.customUrlInput = customUrlInput;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.setting0) {
            owner.settings.homepage = AppConfig.getInstance().getDefaultHomepage();
        }
        if (checkedId == R.id.setting2) {
            owner.settings.homepage = "about:blank";
        }
        if (checkedId == R.id.setting3) {
            customUrlInput.setVisibility(View.VISIBLE);
        } else {
            customUrlInput.setVisibility(View.GONE);
        }
    }
}

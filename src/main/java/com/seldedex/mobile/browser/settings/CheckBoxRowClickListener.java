/*
 * Shared row handler: setChecked fires the box's own check listener, so a row tap is stored just
 * like a tap on the box.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;
import android.widget.CheckBox;

/**
 * Tapping anywhere on the row flips its checkbox, so the whole row acts as the toggle.
 */
class CheckBoxRowClickListener implements View.OnClickListener {
    final CheckBox box;

    CheckBoxRowClickListener(CheckBox box) {
        this.box = box;
    }

    @Override
    public final void onClick(View view) {
        box.setChecked(!box.isChecked());
    }
}

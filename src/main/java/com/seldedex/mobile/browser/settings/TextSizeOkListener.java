/*
 * Maps the checked radio button to its position in ids and stores that position plus one as
 * "textSize", through owner.owner.prefs.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.widget.RadioGroup;

/**
 * OK button of the text size dialog: stores the checked option as 1 (smallest) to 5.
 */
final class TextSizeOkListener implements DialogInterface.OnClickListener {
    final TextSizeClickListener owner;
    final RadioGroup group;
    final int[] ids;

    TextSizeOkListener(TextSizeClickListener owner, RadioGroup group, int[] ids) {
        this.owner = owner;
        this.group = group;
        this.ids = ids;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int id = group.getCheckedRadioButtonId();
        for (int i = 0; i < ids.length; i++) {
            // Nothing is stored when no id matches, e.g. when no button is checked; the third id
            // stores 3.
            if (ids[i] == id) {
                owner.owner.prefs.putInt("textSize", i + 1);
            }
        }
    }
}

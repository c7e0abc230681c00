/*
 * A centred TextView whose text is set to a tab count written as a decimal number.
 */
package com.seldedex.mobile.browser.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The toolbar button that shows how many tabs are open.
 */
public class TabCountView extends TextView {

    public TabCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTabNumber(int number) {
        // Any int is shown as given, e.g. 12 as "12".
        setText(String.valueOf(number));
    }
}

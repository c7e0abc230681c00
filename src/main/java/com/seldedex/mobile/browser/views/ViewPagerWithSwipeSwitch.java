/*
 * Adds nothing to ViewPager; the context-and-attributes constructor lets layouts inflate it like
 * its superclass.
 */
package com.seldedex.mobile.browser.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The start page's pager; its pages are switched by swiping or by the tab strip.
 */
public class ViewPagerWithSwipeSwitch extends ViewPager {

    public ViewPagerWithSwipeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

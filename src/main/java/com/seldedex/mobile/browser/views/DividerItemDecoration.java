/*
 * Fixes the support library decoration to VERTICAL, so callers pass only a Context.
 */
package com.seldedex.mobile.browser.views;

import android.content.Context;

/**
 * Draws the theme's list divider under each row of a vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}

/*
 * On every scroll change in the observed view tree, asks the activity to recompute whether refresh
 * is enabled.
 */
package com.seldedex.mobile.browser;

import android.view.ViewTreeObserver;

final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    final BrowserActivity activity;

    ScrollChangedListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChanged() {
        this.activity.updateRefreshEnabled();
    }
}

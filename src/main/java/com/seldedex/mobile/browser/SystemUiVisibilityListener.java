/*
 * Whenever the system UI leaves fullscreen, meaning the SYSTEM_UI_FLAG_FULLSCREEN bit is clear,
 * reapplies the activity's systemUiFlags to the anchor view; changes that keep fullscreen are
 * ignored.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final BrowserActivity activity;
    final View view;
    SystemUiVisibilityListener(BrowserActivity activity, View anchor) {
        this.activity = activity;
        this.view = anchor;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            view.setSystemUiVisibility(activity.systemUiFlags);
        }
    }
}

/*
 * Watches global layout and reapplies the toolbar-hidden preference through setFullscreen. This
 * happens whenever the watched view is more than 100 pixels shorter than its root view.
 */
package com.seldedex.mobile.browser;

import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BrowserActivity activity;
    final View view;

    KeyboardVisibilityListener(BrowserActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        // Example: a root of 1920 and a view of 1200 give 720 > 100, so fullscreen is reapplied.
        // Equal heights give 0, and nothing happens.
        if (this.view.getRootView().getHeight() - this.view.getHeight() > 100) {
            this.activity.setFullscreen(this.activity.userPreferences.isToolbarHidden());
        }

    }
}

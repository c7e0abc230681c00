/*
 * Click handler that acts only when a current tab exists: it hides the SSL warning, saves an empty
 * URL and title, then calls handleBackForwardBlock.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class ResetTabClickListener implements View.OnClickListener {
    final BrowserActivity activity;
    ResetTabClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.currentTab != null) {
            activity.hideSslWarning();
            activity.saveUrlAndTitle("", "");
            activity.handleBackForwardBlock();
        }
    }
}

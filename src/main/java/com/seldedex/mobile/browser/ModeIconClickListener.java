/*
 * On a click, marks the activity's current tab so its next page start brings the toolbar back,
 * then reloads it; currentTab must not be null.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class ModeIconClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    ModeIconClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // reloadPending is already true when reload() starts.
        this.activity.currentTab.reloadPending = true;
        this.activity.currentTab.reload();
    }
}

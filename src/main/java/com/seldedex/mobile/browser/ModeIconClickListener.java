package com.seldedex.mobile.browser;

import android.view.View;

final class RefreshClickListener2 implements View.OnClickListener {
    final BrowserActivity activity;

    RefreshClickListener2(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // reloadPending is already true when reload() starts.
        this.activity.currentTab.reloadPending = true;
        this.activity.currentTab.reload();
    }
}

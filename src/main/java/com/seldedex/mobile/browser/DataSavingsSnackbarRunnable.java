/*
 * Runnable that shows a long-duration Snackbar with the data-savings notification text, anchored
 * on the activity's main layout; its only state is the activity reference.
 */
package com.seldedex.mobile.browser;

import android.support.design.widget.Snackbar;

import com.seldedex.mobile.browser.multilaser.R;

final class DataSavingsSnackbarRunnable implements Runnable {
    final BrowserActivity activity;
    DataSavingsSnackbarRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Snackbar
            .make(activity.mainLayout,
                    activity.getString(R.string.data_savings_notification),
                    Snackbar.LENGTH_LONG)
                .show();
    }
}

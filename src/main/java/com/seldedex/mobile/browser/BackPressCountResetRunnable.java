/*
 * Sets BrowserActivity.backPressCount back to 0 on whichever thread runs it. The activity is held
 * strongly for as long as the runnable is kept.
 */
package com.seldedex.mobile.browser;

/**
 * Resets the back press count.
 */
final class BackPressCountResetRunnable implements Runnable {
    final BrowserActivity activity;
    BackPressCountResetRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.backPressCount = 0;
    }
}

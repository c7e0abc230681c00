package com.seldedex.mobile.browser;

/**
 * Resets the back press count.
 */
final class DeferredUpdateRunnable implements Runnable {
    final BrowserActivity activity;
    DeferredUpdateRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.backPressCount = 0;
    }
}

package com.seldedex.mobile.browser;

/**
 * Ends the wait for the last-tab exit confirmation.
 */
final class DeferredLoadRunnable implements Runnable {
    final BrowserActivity activity;
    DeferredLoadRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.exitPending = false;
    }
}

/*
 * Sets the given activity's exitPending flag back to false each time it runs; the activity passed
 * in is its only state.
 */
package com.seldedex.mobile.browser;

/**
 * Ends the wait for the last-tab exit confirmation.
 */
final class ExitPendingResetRunnable implements Runnable {
    final BrowserActivity activity;
    ExitPendingResetRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.exitPending = false;
    }
}

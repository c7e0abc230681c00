package com.seldedex.mobile.browser;

/**
 * Wraps refreshState so it can be posted to run later.
 */
final class DeferredUpdateRunnable implements Runnable {
    final BrowserActivity activity;
    DeferredUpdateRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refreshState();
    }
}

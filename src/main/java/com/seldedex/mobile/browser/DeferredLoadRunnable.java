package com.seldedex.mobile.browser;

/**
 * Wraps restoreSession so it can be posted to run later.
 */
final class DeferredLoadRunnable implements Runnable {
    final BrowserActivity activity;
    DeferredLoadRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.restoreSession();
    }
}

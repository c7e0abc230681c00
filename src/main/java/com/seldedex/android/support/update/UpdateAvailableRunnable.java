/*
 * Wraps the onUpdateAvailable callback as a Runnable that can be posted to a thread;
 * updateListener is read when the Runnable runs.
 */
package com.seldedex.android.support.update;

/** Tells the listener that an update is available. */
final class UpdateAvailableRunnable implements Runnable {
    private final UpdateManager manager;

    UpdateAvailableRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.updateListener.onUpdateAvailable();
    }
}

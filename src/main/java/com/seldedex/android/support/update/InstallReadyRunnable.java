/*
 * Wraps the onInstallReady callback as a Runnable that can be posted to a thread; updateListener
 * is read when the Runnable runs, not when it is made.
 */
package com.seldedex.android.support.update;

/** Tells the listener that the downloaded update is ready to install. */
final class InstallReadyRunnable implements Runnable {
    private final UpdateManager manager;

    InstallReadyRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.updateListener.onInstallReady();
    }
}

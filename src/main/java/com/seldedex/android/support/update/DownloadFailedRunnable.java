/*
 * Runs UpdateManager's failure callback. The downloadFailed flag is cleared before updateListener
 * is called, so it is false even if the listener throws.
 */
package com.seldedex.android.support.update;

/** Tells the listener that the download failed, and clears the failure once told. */
final class DownloadFailedRunnable implements Runnable {
    private final UpdateManager manager;

    DownloadFailedRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.downloadFailed = false;
        manager.updateListener.onDownloadFailed();
    }
}

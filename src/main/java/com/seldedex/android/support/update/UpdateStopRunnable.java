package com.seldedex.android.support.update;

/** Tells the listener that the downloaded update is ready to install. */
final class UpdateStopRunnable implements Runnable {
    private final UpdateManager manager;

    UpdateStopRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.updateListener.onInstallReady();
    }
}

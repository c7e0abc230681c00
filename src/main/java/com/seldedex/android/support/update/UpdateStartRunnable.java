package com.seldedex.android.support.update;

/** Tells the listener that an update is available. */
final class UpdateStartRunnable implements Runnable {
    private final UpdateManager manager;

    UpdateStartRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.updateListener.onUpdateAvailable();
    }
}

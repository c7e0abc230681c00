package com.seldedex.android.support.update;

/**
 * Told, on the main thread, what the update flow needs from the user.
 */
public interface UpdateListener {
    /** An update is available. */
    void onUpdateAvailable();

    /** The download failed. */
    void onDownloadFailed();

    /** The downloaded update is ready to install. */
    void onInstallReady();
}

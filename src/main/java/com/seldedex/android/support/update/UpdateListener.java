package com.seldedex.android.support.update;

/**
 * Told, on the main thread, what the update flow needs from the user.
 */
public interface UpdateListener {
    /** An update is available. */
    void onStart();

    /** The download failed. */
    void onResume();

    /** The downloaded update is ready to install. */
    void onPause();
}

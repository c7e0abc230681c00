/*
 * Writes debug, error and verbose messages through android.util.Log under the tag UpdateManager.
 * Its simple name matches android.util.Log, so unqualified Log calls in this package use it.
 */
package com.seldedex.android.support.update;

/**
 * The update flow's log, under one tag.
 */
final class Log {
    private static final String TAG = "UpdateManager";

    static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    static void v(String message) {
        android.util.Log.v(TAG, message);
    }
}

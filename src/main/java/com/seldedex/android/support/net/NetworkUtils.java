/*
 * A static-only helper that checks the active network through ConnectivityManager; the private
 * constructor blocks instances.
 */
package com.seldedex.android.support.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected. A network that exists but
        // is still connecting also gives false.
        return info != null && info.isConnected();
    }
}

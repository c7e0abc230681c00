/*
 * Returns the same random UUID string on every call. The first call creates it and stores it under
 * user_id in the default preferences.
 */
package com.seldedex.android.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * A random id made on first use and kept for the life of the install.
 */
final class UserIdProvider {
    /**
     * synchronized, plus apply updating the in-memory preferences at once, makes two first calls
     * on different threads return one id.
     */
    static synchronized String getUserId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }
}

/*
 * initialize reads the stored referrer into a static field, and getPartnerId returns null until
 * initialize has run.
 */
package com.seldedex.android.support.tracking;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * The partner id carried by the install referrer (its "pid" parameter), kept in the preference
 * install_referrer_str.
 */
public final class ReferrerTracker {
    private static String partnerId;

    public static void initialize(Context context) {
        String referrer = PreferenceManager.getDefaultSharedPreferences(context).getString("install_referrer_str", "");
        // The "?" prefix lets Uri read the stored string as a query; "pid=abc&c=x" gives "abc". An
        // empty referrer, or one without pid, gives null.
        partnerId = Uri.parse("?" + referrer).getQueryParameter("pid");
    }

    public static String getPartnerId() {
        return partnerId;
    }
}

/*
 * Looks up the com.android.vending package with no flags. An absent package is caught and counts
 * as unavailable, and a disabled one returns false through its enabled field.
 */
package com.seldedex.android.support.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PlayStoreChecker {
    /**
     * @return true when the Play Store app is installed and enabled
     */
    public static boolean isAvailable(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo("com.android.vending", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

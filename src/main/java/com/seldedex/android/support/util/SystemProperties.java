/*
 * Finds and calls android.os.SystemProperties.get(String) by reflection on every call, with no
 * caching. A lookup failure, an invoke failure and an empty value all give null, so callers need
 * only a null check.
 */
package com.seldedex.android.support.util;

import android.text.TextUtils;

/**
 * Reads a system property through the platform's hidden android.os.SystemProperties.
 */
public final class SystemProperties {
    /**
     * @return the property's value, or null when it is unset or cannot be read
     */
    public static String get(String key) {
        try {
            String value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}

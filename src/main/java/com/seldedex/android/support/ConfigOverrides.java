package com.seldedex.android.support;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * Holds configuration overrides used by the APNAndroidSupport code.
 */
public final class ConfigOverrides {
    /**
     * A null map, missing key, null value or empty value all yield the caller's default.
     */
    public static Map<String, String> overrides;
    public static Map<String, List<String>> listOverrides;
    public static Map<String, String> extraOverrides;

    /**
     * Will return the override map's value associated with key if it's present in the map, otherwise it will return defaultValue
     * @return override value | default value
     */
    public static String getValue(String key, String defaultValue) {
        if (overrides != null && overrides.containsKey(key)) {
            String value = overrides.get(key);
            if (value != null && !TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return defaultValue;
    }
}

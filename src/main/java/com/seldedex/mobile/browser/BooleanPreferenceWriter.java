package com.seldedex.mobile.browser;

/**
 * Stores one boolean value under a string key.
 */
public interface BooleanPreferenceWriter {
    void putBoolean(String key, boolean value);
}

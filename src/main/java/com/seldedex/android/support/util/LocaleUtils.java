/*
 * Reads the JVM default locale on every call, so a locale change shows up on the next call; either
 * part can be empty.
 */
package com.seldedex.android.support.util;

import java.util.Locale;

public final class LocaleUtils {
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}

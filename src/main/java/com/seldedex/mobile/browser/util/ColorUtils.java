/*
 * Static colour helpers; the private constructor keeps the class from being instantiated.
 */
package com.seldedex.mobile.browser.util;

/**
 * Colours used in code.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** Background colour behind the default bookmark icon, as "#RRGGBB". */
    public static String getAccentColorHex() {
        return "#607D8B";
    }
}

/*
 * Holds ROOT, read from the external storage directory once when the class loads; the class cannot
 * be instantiated.
 */
package com.seldedex.mobile.browser.util;

import android.os.Environment;

/**
 * File system locations.
 */
public final class AppPaths {
    /** The external storage root the download folder is under, without a trailing "/". */
    public static final String ROOT = Environment.getExternalStorageDirectory().getPath();

    private AppPaths() {
    }
}

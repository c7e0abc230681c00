/*
 * A plain holder for one saved page, filled from the current row of a database Cursor. The
 * adapter, the click listeners and the update actions read its package-private fields directly.
 */
package com.seldedex.mobile.browser.savedpages;

import android.database.Cursor;

public final class SavedPage {
    // Read State Constants
    public static int STATE_UNREAD = 0;
    public static int STATE_READ = 1;

    long timestamp;
    int id;
    int state;
    String url;
    String domain;
    String filePath;

    String title;
    String faviconPath;

    /**
     * The cursor must already be on a row. Columns are looked up by name, so their order in the
     * query does not matter.
     */
    public SavedPage(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        domain = cursor.getString(cursor.getColumnIndex("domain"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        faviconPath = cursor.getString(cursor.getColumnIndex("favicon_path"));
        filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        // Milliseconds; the update actions compare it with Calendar times to pick a date section.
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        state = cursor.getInt(cursor.getColumnIndex("state"));
    }
}

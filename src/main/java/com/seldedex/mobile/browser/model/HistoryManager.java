/*
 * Wraps the history table behind a process-wide singleton tied to the application context. Each
 * call fetches the writable database from HistoryDatabaseHelper rather than holding one.
 * recordVisit replaces a URL's row so that each URL appears once. Reads turn rows into
 * BookmarkEntry items with the history icon, ordered by id descending so the newest come first.
 */
package com.seldedex.mobile.browser.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldedex.mobile.browser.HistoryDatabaseHelper;
import com.seldedex.mobile.browser.multilaser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The browsing history: the history(id, url, title) table of the "historyManager" database, one
 * row per URL, newest row last.
 */
public class HistoryManager {
    private static HistoryManager instance;
    /**
     * The application context, so the singleton does not keep an activity alive.
     */
    private final Context appContext;

    /**
     * Opens no database: HistoryDatabaseHelper calls this while it creates the tables.
     */
    public static synchronized HistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryManager(context.getApplicationContext());
        }
        return instance;
    }

    private HistoryManager(Context appContext) {
        this.appContext = appContext;
    }

    private SQLiteDatabase getDatabase() {
        return HistoryDatabaseHelper.getInstance(appContext).getWritableDatabase();
    }

    /**
     * Records a visit. A URL visited before loses its old row, so it becomes the newest one.
     */
    public synchronized void recordVisit(String title, String url) {
        SQLiteDatabase db = getDatabase();
        // Delete then insert gives a revisited URL a new row, which the id DESC queries below then
        // return ahead of older visits.
        db.delete("history", "url = ?", new String[]{url});
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        db.insert("history", null, values);
    }

    /**
     * The five newest visits whose title or URL contains the text.
     */
    public synchronized List<BookmarkEntry> findItemsContaining(String text) {
        // Wrapped in % so a match anywhere in the title or the URL counts; the same pattern is
        // bound to both placeholders.
        String like = "%" + text + "%";
        return read(getDatabase().query("history", new String[]{"url", "title"},
                "title LIKE ? OR url LIKE ?", new String[]{like, like}, null, null, "id DESC", "5"));
    }

    /**
     * The n newest visits, newest first or, when newestFirst is false, oldest first.
     */
    public synchronized List<BookmarkEntry> getLastNItems(int n, boolean newestFirst) {
        List<BookmarkEntry> items = read(getDatabase().query("history", new String[]{"url", "title"},
                null, null, null, null, "id DESC", String.valueOf(n)));
        // The query always returns newest first, and reversing the up to n rows gives oldest
        // first. Example: for ids 7, 8 and 9 with n = 2, the query reads 9 then 8, and the
        // reversed list is 8 then 9.
        if (!newestFirst) {
            Collections.reverse(items);
        }
        return items;
    }

    public synchronized void deleteHistoryItem(String url) {
        getDatabase().delete("history", "url = ?", new String[]{url});
    }

    /**
     * Column 0 is url and column 1 is title, matching the projection both queries pass; the cursor
     * is closed here, so callers never close it.
     */
    private static List<BookmarkEntry> read(Cursor cursor) {
        List<BookmarkEntry> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            items.add(new BookmarkEntry(cursor.getString(0), cursor.getString(1), R.drawable.ic_history));
        }
        cursor.close();
        return items;
    }
}

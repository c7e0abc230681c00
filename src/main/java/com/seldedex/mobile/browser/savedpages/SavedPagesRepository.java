/*
 * Single process-wide store for saved pages, reached through getInstance. Every read and write
 * goes through the writable database of HistoryDatabaseHelper. Each mutating method re-queries the
 * whole table before it returns, so observers never reload. Reads and writes are synchronized on
 * the one instance, so a published list always reflects a finished change. Deletes remove each
 * matching row's file from disk before the rows themselves.
 */
package com.seldedex.mobile.browser.savedpages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldedex.mobile.browser.HistoryDatabaseHelper;
import com.seldedex.mobile.browser.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

/**
 * The saved pages: the saved_pages table of the "historyManager" database. After each change the
 * whole list, newest first, is sent to pagesSubject.
 */
public final class SavedPagesRepository {
    private static SavedPagesRepository instance;
    private final Context appContext;
    /**
     * A PublishSubject replays nothing: a subscriber gets only lists published after it
     * subscribes, so it needs getAllPages or LoadAllPagesOnSubscribe for the current contents.
     */
    final PublishSubject<List<SavedPage>> pagesSubject = PublishSubject.create();

    /**
     * Opens no database: HistoryDatabaseHelper calls this while it creates the tables.
     */
    public static synchronized SavedPagesRepository getInstance(Context context) {
        if (instance == null) {
            instance = new SavedPagesRepository(context.getApplicationContext());
        }
        return instance;
    }

    private SavedPagesRepository(Context appContext) {
        this.appContext = appContext;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE saved_pages(_id INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT,domain TEXT,"
                + "title TEXT,favicon_path TEXT,file_path TEXT,timestamp INTEGER,state INTEGER)");
    }

    /**
     * Fetched on every call rather than in the constructor, which keeps getInstance free of
     * database work.
     */
    private SQLiteDatabase getDatabase() {
        return HistoryDatabaseHelper.getInstance(appContext).getWritableDatabase();
    }

    /** Every saved page, newest first. */
    synchronized List<SavedPage> getAllPages() {
        // Null columns select every column; each SavedPage is built from the cursor at its current
        // row.
        Cursor cursor = getDatabase().query("saved_pages", null, null, null, null, null, "timestamp DESC");
        List<SavedPage> pages = new ArrayList<>();
        while (cursor.moveToNext()) {
            pages.add(new SavedPage(cursor));
        }
        cursor.close();
        return pages;
    }

    /** Records a page saved now, unread; false when the row was not written. */
    synchronized boolean addPage(String filePath, String url, String title, String faviconPath) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("domain", UrlUtils.extractDomain(url));
        values.put("title", title);
        values.put("favicon_path", faviconPath);
        values.put("file_path", filePath);
        // The insert time is also the sort key of getAllPages, so the newest save comes first.
        values.put("timestamp", System.currentTimeMillis());
        values.put("state", SavedPage.STATE_UNREAD);
        // SQLiteDatabase.insert returns -1 on failure; the list is published either way.
        boolean added = getDatabase().insert("saved_pages", null, values) != -1;
        pagesSubject.onNext(getAllPages());
        return added;
    }

    /** Marks a page read or unread when subscribed to. */
    Completable updateState(final int id, final int state) {
        // Deferred: nothing is written until the Completable is subscribed, and the write then
        // runs on the subscriber's scheduler.
        return Completable.fromAction(new Action0() {
            @Override
            public void call() {
                setState(id, state);
            }
        });
    }

    private synchronized void setState(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // An id with no row updates nothing, and the list is still republished.
        getDatabase().update("saved_pages", values, "_id = ?", new String[]{String.valueOf(id)});
        pagesSubject.onNext(getAllPages());
    }

    /** Deletes a page and its file. */
    void delete(int id) {
        delete("_id = ?", new String[]{String.valueOf(id)});
    }

    void deleteAll() {
        delete(null, null);
    }

    void deleteRead() {
        delete("state = ?", new String[]{String.valueOf(SavedPage.STATE_READ)});
    }

    /**
     * Shared by the three deletes; a null where clause matches every row. Files are removed first,
     * using the paths still stored in the rows. The result of File.delete is not checked, so a
     * file that is already gone does not stop the row delete.
     */
    private synchronized void delete(String where, String[] whereArgs) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query("saved_pages", new String[]{"file_path"}, where, whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        db.delete("saved_pages", where, whereArgs);
        pagesSubject.onNext(getAllPages());
    }
}

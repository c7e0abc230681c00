/*
 * Owns the single SQLite database historyManager at schema version 4. It creates the history,
 * bookmark, RSS and saved-pages tables on a fresh install and adds them step by step on upgrade.
 * Each step runs only when the old version is below its number and the new one at or above it. The
 * version 2 step copies every old bookmark row into memory, rebuilds the bookmark table and writes
 * the rows back through BookmarkStore on the upgrading connection.
 */
package com.seldedex.mobile.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldedex.mobile.browser.bookmarks.Bookmark;
import com.seldedex.mobile.browser.bookmarks.BookmarkFolder;
import com.seldedex.mobile.browser.bookmarks.BookmarkStore;
import com.seldedex.mobile.browser.model.HistoryManager;
import com.seldedex.mobile.browser.rss.RSSDAO;
import com.seldedex.mobile.browser.savedpages.SavedPagesRepository;

public final class HistoryDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Built on the first getInstance call; getInstance is synchronized so two threads cannot both
     * build one.
     */
    private static HistoryDatabaseHelper instance = null;
    /**
     * Set by the constructor and used by onCreate and onUpgrade to reach the other stores.
     */
    private static Context appContext;
    /** The database onUpgrade is working on; BookmarkStore writes the v2 copy through it. */
    private SQLiteDatabase upgradingDb;

    /**
     * Only the first caller's context is used, and later calls get the same helper whatever
     * context they pass.
     */
    public static synchronized HistoryDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabaseHelper(context);
        }
        return instance;
    }

    private HistoryDatabaseHelper(Context context) {
        // With the application context, the static instance keeps no reference to an activity
        // passed in.
        super(context.getApplicationContext(), "historyManager", null, 4);
        appContext = context.getApplicationContext();
    }

    /**
     * During onUpgrade the database being upgraded, which SQLiteOpenHelper would not hand out
     * again on the same thread.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return upgradingDb != null ? upgradingDb : super.getWritableDatabase();
    }

    @Override
    public final void onConfigure(SQLiteDatabase db) {
        // onConfigure runs before onCreate and onUpgrade, so foreign keys are already enforced
        // while tables are created or copied.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // A fresh install gets the history table plus the bookmark, RSS and saved-pages tables
        // that the upgrade steps otherwise add one at a time.
        HistoryManager.getInstance(appContext);
        db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY,url TEXT,title TEXT)");
        BookmarkStore.getInstance(appContext);
        BookmarkStore.createTable(db);
        RSSDAO.getInstance(appContext).createTable(db);
        SavedPagesRepository.getInstance(appContext);
        SavedPagesRepository.createTable(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 2: move the old bookmark rows into the new bookmark table
        if (oldVersion < 2 && newVersion >= 2) {
            BookmarkStore mgr = BookmarkStore.getInstance(appContext);
            if (db != null && db.isOpen()) {
                upgradingDb = db;
                Cursor oldBookmarks = null;
                try {
                    // Ordered by parent, then type, then title, so top-level rows with parent 0
                    // come first and rows under one parent keep that order.
                    oldBookmarks = db.query("bookmark", null, null, null, null, null, "parent_node_id ASC,type ASC,title ASC");
                    if (oldBookmarks != null) {
                        // An empty old table is simply dropped and recreated in the new layout.
                        if (oldBookmarks.getCount() == 0) {
                            oldBookmarks.close();
                            db.execSQL("DROP TABLE IF EXISTS bookmark");
                            BookmarkStore.createTable(db);
                        } else {
                            ContentValues[] oldBookmarksArray;
                            // The rows are held in memory because the old table is dropped before
                            // the new one is filled.
                            oldBookmarksArray = new ContentValues[oldBookmarks.getCount()];
                            oldBookmarks.moveToFirst();
                            do {
                                ContentValues row = new ContentValues();
                                row.put("node_id", Integer.valueOf(oldBookmarks.getInt(oldBookmarks.getColumnIndex("node_id"))));
                                row.put("parent_node_id", Integer.valueOf(oldBookmarks.getInt(oldBookmarks.getColumnIndex("parent_node_id"))));
                                row.put("type", Integer.valueOf(oldBookmarks.getInt(oldBookmarks.getColumnIndex("type"))));
                                row.put("title", oldBookmarks.getString(oldBookmarks.getColumnIndex("title")));
                                row.put("url", oldBookmarks.getString(oldBookmarks.getColumnIndex("url")));
                                row.put("next_node_id", Integer.valueOf(oldBookmarks.getInt(oldBookmarks.getColumnIndex("next_node_id"))));
                                row.put("hidden", Integer.valueOf(oldBookmarks.getInt(oldBookmarks.getColumnIndex("hidden"))));
                                // Each row goes to its cursor position, so the array keeps the
                                // query order.
                                oldBookmarksArray[oldBookmarks.getPosition()] = row;
                            } while (oldBookmarks.moveToNext());
                            oldBookmarks.close();
                            db.execSQL("DROP TABLE IF EXISTS bookmark");
                            BookmarkStore.createTable(db);
                            ContentValues[] rows = oldBookmarksArray;
                            int rowCount = rows.length;
                            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                                ContentValues oldBookmark = rows[rowIndex];
                                // Rows with node_id 0 are skipped, and only rows whose parent is 0
                                // are moved directly. Deeper rows move only as children of a
                                // top-level folder, so rows two levels below are not copied.
                                if (oldBookmark.getAsInteger("node_id").intValue() != 0) {
                                    int folderIndex = -1;
                                    String folderTitle = oldBookmark.getAsString("title");
                                    boolean isFolderVisible = oldBookmark.getAsInteger("hidden").intValue() == 0;
                                    if (oldBookmark.getAsInteger("parent_node_id").intValue() == 0) {
                                        int type = oldBookmark.getAsInteger("type").intValue();
                                        // Types 0, 2 and 3 become top-level bookmarks, and any
                                        // other type is treated as a folder. For example, a row
                                        // with parent 0, node_id 5 and type 1 becomes a folder,
                                        // and every row with parent_node_id 5 goes inside it.
                                        if (type == 0 || type == 2 || type == 3) {
                                            mgr.addBookmarkItem(new Bookmark(0, Integer.valueOf(0), folderTitle, Integer.valueOf(0), oldBookmark.getAsString("url"), type), false);
                                        } else {
                                            // The stored hidden value is turned back into a flag:
                                            // hidden 0 gives isFolderVisible true, so the folder
                                            // gets false.
                                            if (mgr.addBookmarkFolder(new BookmarkFolder(0, Integer.valueOf(0), folderTitle, Integer.valueOf(0), !isFolderVisible, 0))) {
                                                // If the folder is not added, folderIndex stays -1 and the
                                                // children are still added with that id.
                                                folderIndex = mgr.getFolderIdByTitle(folderTitle);
                                            }
                                            ContentValues[] children = oldBookmarksArray;
                                            int childCount = children.length;
                                            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                                                ContentValues ob = children[childIndex];
                                                // Integer.equals compares values, so a child with
                                                // parent_node_id 5 matches the folder row whose
                                                // node_id is 5.
                                                if (ob.getAsInteger("parent_node_id").equals(oldBookmark.get("node_id"))) {
                                                    mgr.addBookmarkToExistingFolder(new Bookmark(0, Integer.valueOf(folderIndex), ob.getAsString("title"), Integer.valueOf(0), ob.getAsString("url"), ob.getAsInteger("type").intValue()));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Thrown on, so the upgrade's transaction rolls back and the old bookmark
                    // table stays for the next open.
                    throw new SQLiteException("insert: e " + e.getMessage(), e);
                } finally {
                    // Both branches close the cursor themselves, and this covers an exception
                    // thrown before they do.
                    if (oldBookmarks != null && !oldBookmarks.isClosed()) {
                        oldBookmarks.close();
                    }
                    // Cleared even when the copy fails, so later getWritableDatabase calls go back
                    // to the helper's normal connection.
                    upgradingDb = null;
                }
            }
        }
        // Version 3 adds the RSS table. Upgrading from 1 to 4 runs the bookmark copy, this step
        // and the saved-pages step in that order.
        if (oldVersion < 3 && newVersion >= 3) {
            RSSDAO.getInstance(appContext).createTable(db);
        }
        // Version 4 adds the saved-pages table, so an upgrade from 3 to 4 runs only this step.
        if (oldVersion < 4 && newVersion >= 4) {
            SavedPagesRepository.getInstance(appContext);
            SavedPagesRepository.createTable(db);
        }
    }
}

/*
 * Keeps the browser's bookmarks and folders in the SQLite table bookmark and mirrors them in
 * memory lists and a map for reading. Most write methods run on the helper's writable database
 * inside a transaction. They rewrite the next_node_id links of neighbouring rows to keep the chain
 * whole, then call refreshCache before marking the transaction successful. The private helpers
 * insertRow, updateRows, queryBookmarks and deleteRows swallow exceptions and report failure as
 * -1, 0 or null, so the public methods judge success by row ids and counts. getInstance creates
 * one store per process, and that store starts a background reload at once. The legacy import
 * reads bookmarks.dat, adds each entry through importBookmarkEntry, and backupLegacyFile then
 * renames the file.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.seldedex.mobile.browser.HistoryDatabaseHelper;
import com.seldedex.mobile.browser.helpers.comparators.BookmarkEntryComparator;
import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.multilaser.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookmarks form one singly linked chain through next_node_id, starting at the root row (node_id
 * 0). A next_node_id of 0 marks the tail, and null marks a row taken out of the chain. Folder
 * children sit in the same chain, right after their folder. The cache fields are rebuilt from that
 * chain by refreshCache.
 */
public final class BookmarkStore {
    /**
     * Shared helper whose writable database every query and write in this class goes through; it
     * is set once in the constructor.
     */
    private HistoryDatabaseHelper dbHelper;

    /**
     * Static so that readLegacyBookmarks, backupLegacyFile and getFolderIdByName can reach the
     * files directory and the database; it is set by the constructor.
     */
    static Context appContext;

    /**
     * Lazily created single store, guarded by the class-level lock of getInstance.
     */
    private static BookmarkStore instance = null;

    /**
     * List of top level bookmarks i.e. bookmarks whose parent node has node_id
     * 0
     */
    private final List<BookmarkItem> bookmarks = new LinkedList<>();
    /**
     * List of top level bookmark folders.
     */
    final List<BookmarkFolder> folders = new ArrayList<>();

    /**
     * Keyed by node_id and, after refreshCache, holding every row, linked or not; the chain walk
     * in refreshCache resolves each next id through this map.
     */
    private final Map<Integer, BookmarkItem> bookmarkMap = new LinkedHashMap<>();

    private BookmarkStore(Context context) {
        // Keeping only the application context avoids holding on to a caller's Activity in this
        // static field.
        appContext = context.getApplicationContext();
        dbHelper = HistoryDatabaseHelper.getInstance(appContext);

        // The reload runs on its own thread, so getInstance returns before it has finished.
        Thread thread = new Thread(new ReloadBookmarksRunnable(this));
        thread.start();
    }

    /**
     * The root row is inserted with node_id 0 and type 1, so cursorToNode reads it as a
     * BookmarkFolder and getRootFolder can cast it. The UNIQUE constraint also applies to the
     * root's parent 0 and title, so a top-level item cannot reuse the root's title.
     */
    public static void createTable(SQLiteDatabase db) {
        // node_id is AUTOINCREMENT, so SQLite does not hand out the ids of deleted rows again; the
        // explicit 0 given to the root below is the only id not assigned by SQLite.
        db.execSQL("CREATE TABLE bookmark" +
                "(" +
                "node_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "parent_node_id INTEGER," +
                "type INTEGER NOT NULL DEFAULT 0," +
                "title TEXT," +
                "url TEXT," +
                "next_node_id INTEGER," +
                "hidden INTEGER NOT NULL DEFAULT 0," +
                "folder_state INTEGER DEFAULT 0," +
                // constraints go here
                "UNIQUE (parent_node_id,title)," +
                // deleting a folder deletes the items under it
                "FOREIGN KEY (parent_node_id) REFERENCES bookmark (node_id) ON DELETE CASCADE," +
                "FOREIGN KEY (next_node_id) REFERENCES bookmark (node_id)" +
            ")"
        );
        // add root node to bookmark table
        ContentValues values = new ContentValues();
        // getRootFolder, updateRootNextNodeId and refreshCache all look for node_id 0;
        // next_node_id 0 makes the root both head and tail of an empty chain.
        values.put("node_id", 0);
        // The root is its own parent, so parentId 0 marks top-level items and the root alike.
        values.put("parent_node_id", 0);
        values.put("type", 1);
        values.put("title", "");
        values.put("next_node_id", 0);
        values.put("url", "");

        db.insert("bookmark", null, values);
    }

    public static synchronized BookmarkStore getInstance(Context context) {
        // The class lock makes the null check and the creation one step, so two callers cannot
        // create two stores and start two reload threads.
        if (instance == null) {
            instance = new BookmarkStore(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns a copy, so callers can iterate it while the cache is rebuilt and their changes do
     * not reach the cache.
     */
    public final synchronized List<BookmarkItem> getBookmarks() {
        return new ArrayList<>(bookmarks);
    }

    /**
     * Appends the folder as the new tail of the chain whatever its parentId is, so it comes after
     * every existing item; success is judged by the inserted row id.
     */
    public final synchronized boolean addBookmarkFolder(BookmarkFolder folder) {
        long rowId = 0;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // read the root node's next node id
                int rootNextNodeId = getRootFolder().nextNodeId;
                // The tail has to be found before the insert. The new row also gets next_node_id
                // 0, so a later lookup would match two rows and return null. When the chain is
                // empty the tail is the root itself.
                BookmarkItem priorNode = getNodeByNextId(0);

                //new item will be the last in the list since we are adding a new folder
                ContentValues values = new ContentValues();
                // parentId decides where refreshCache files the folder: 0 lists it as top level,
                // and any other value places it among that folder's children.
                values.put("parent_node_id", folder.parentId);
                values.put("type", 1);
                values.put("title", folder.title);
                values.put("next_node_id", 0);
                if (folder.hidden) {
                    values.put("hidden", 1);
                } else {
                    values.put("hidden", 0);
                }

                // -1 means SQLite rejected the row, for example a duplicate title under the same
                // parent; then nothing is linked and the transaction is not marked successful.
                rowId = insertRow(values);

                if (rowId != -1) {
                    // Example: with an empty chain the root is pointed at the new id 12, giving
                    // 0→12; otherwise the old tail, say 7 in 0→5→7, is pointed at 12, giving
                    // 0→5→7→12.
                    if (rootNextNodeId == 0) {
                        updateRootNextNodeId((int) rowId);
                    } else {
                        // some children exist in root node
                        if (priorNode != null) {
                            // update the prior node of the new folder
                            updateNextNodeId(priorNode.id, (int) rowId);
                        }
                    }

                    folder.id = (int) rowId;
                    // These cache updates are replaced right away, because refreshCache below
                    // clears the map and the folder list and rebuilds them from the table.
                    folders.add(folder);

                    // add to map
                    bookmarkMap.put((int) rowId, folder);
                    // This runs inside the transaction, before it is marked successful, so the
                    // cache reads the new links on the same connection.
                    refreshCache();
                    db.setTransactionSuccessful();
                }
            } finally {
                // When setTransactionSuccessful was not reached (a failed insert or an exception),
                // endTransaction rolls back every write made since beginTransaction.
                db.endTransaction();
            }
        } catch (Exception e) {
        }

        return rowId > -1;
    }

    /**
     * Return id of the folder with given title
     *
     * @param title folder title
     * @return -1 on failure
     */
    public final synchronized int getFolderIdByTitle(String title) {
        int id = -1;
        // Type is passed as the string "1"; the INTEGER affinity of the column lets SQLite compare
        // it as a number.
        Cursor cursor = queryBookmarks("title=? AND type=?",
                new String[]{title, "1"});
        // Titles are unique only within a parent, so the same folder title in two parents gives
        // -1.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
            id = cursor.getInt(cursor.getColumnIndex("node_id"));

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Update the given folder,
     * It is bookmark id specific
     *
     * @param folder modified bookmark folder
     * @return true if successful, false otherwise
     */
    public final synchronized boolean updateBookmarkFolder(BookmarkFolder folder) {
        // Runs without its own transaction and writes every column except url and folder_state; a
        // title already used under the new parent makes updateRows return 0, so false is returned.
        int rowsUpdated = 0;

        ContentValues values = new ContentValues();
        values.put("parent_node_id", folder.parentId);
        values.put("type", 1);
        values.put("title", folder.title);
        // next_node_id is written from the object, so the folder must carry its current link or
        // the chain changes.
        values.put("next_node_id", folder.nextNodeId);
        values.put("hidden", folder.hidden ? 1 : 0);

        // update folder entry
        rowsUpdated = updateRows(values,
                "node_id=?",
                new String[]{String.valueOf(folder.id)});
        if (rowsUpdated != 0) {
            // folders holds only top-level folders, so a folder inside another one has no entry
            // to replace (indexOf gives -1).
            int index = folders.indexOf(bookmarkMap.get(folder.id));
            if (index != -1) {
                folders.set(index, folder);
            }

            // update bookmark map entry
            bookmarkMap.put(folder.id, folder);

            // The rebuild replaces the caller's object in the map with one read from the table, so
            // folder does not stay in the cache.
            refreshCache();
        }
        return rowsUpdated > 0;
    }

    /**
     * Only folder_state is written, and the cache is not rebuilt; just this folder's entries are
     * replaced.
     */
    public final synchronized boolean updateFolderState(BookmarkFolder folder) {
        int rowsUpdated = 0;

        ContentValues values = new ContentValues();
        // expandState is stored unchanged; cursorToNode reads it back into the folder's
        // constructor on the next refresh.
        values.put("folder_state", folder.expandState);

        // update folder entry
        rowsUpdated = updateRows(values,
                "node_id=?",
                new String[]{String.valueOf(folder.id)});
        if (rowsUpdated != 0) {
            // Unlike updateBookmarkFolder, the caller's object stays in the cache until the next
            // refreshCache replaces it.
            int index = folders.indexOf(bookmarkMap.get(folder.id));
            if (index != -1) {
                folders.set(index, folder);
            }

            // update bookmark map entry
            bookmarkMap.put(folder.id, folder);
        }
        return rowsUpdated > 0;
    }


    /**
     * Delete the given bookmark folder
     *
     * @param folder bookmark folder
     * @return true if successful, false otherwise
     */
    public final synchronized boolean deleteBookmarkFolder(BookmarkFolder folder) {
        int rowsDeleted = 0;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Type is captured before anything changes because the final delete filters on it.
                int type = folder.type;

                // check if we are deleting the last node
                Integer nextNodeId = folder.nextNodeId;
                // Unboxing throws if nextNodeId is null, meaning the folder is already unlinked.
                // The exception is caught below, the transaction is rolled back and false is
                // returned.
                boolean last = (nextNodeId == 0);
                // if last, then update the last node link
                if (last) {
                    // As the tail, the folder has no linked children after it, so its predecessor
                    // simply becomes the new tail.
                    BookmarkItem nodeByNextId = getNodeByNextId(folder.id);
                    if (null != nodeByNextId) {
                        updateNextNodeId(nodeByNextId.id, 0);
                    }
                } else {
                    List<BookmarkItem> children = getChildren(folder);
                    // find the immediate previous node and connect its next to the following node
                    BookmarkItem nodeByNextId = getNodeByNextId(Integer.valueOf(folder.id));
                    // Example: in 2→3→4 with nothing under folder 3, 2 is pointed at 4.
                    if (children.size() == 0) {
                        // no children are there, so link the previous node to this node's next
                        if (null != nodeByNextId) {
                            updateNextNodeId(nodeByNextId.id, nextNodeId);
                        }
                    } else {
                        // A folder with children is unlinked together with its children. The
                        // predecessor jumps to the node after the last child. Example: for
                        // 2→3→8→9→4 with 8 and 9 under folder 3, 2 is pointed at 4.
                        Integer afterChildrenId = findNodeIdAfterChildren(folder);
                        if (afterChildrenId != null && nodeByNextId != null) {
                            updateNextNodeId(nodeByNextId.id, afterChildrenId);
                        }
                    }
                }

                // clear this node's next node id
                folder.nextNodeId = null;
                // Setting null marks the row as outside the chain before it is deleted.
                updateNextNodeId(folder.id, folder.nextNodeId);

                // now we can delete the folder
                rowsDeleted = deleteRows(
                        "type=? AND node_id=?",
                        new String[]{String.valueOf(type), String.valueOf(folder.id)});
                // The type filter means the row is deleted only if its type still matches the
                // caller's object.
                if (rowsDeleted > 0) {
                    folders.clear();
                    bookmarkMap.clear();

                    // The rebuild starts again at the root, so the folder's children, now cut off
                    // with it, no longer reach folders or bookmarks.
                    refreshCache();

                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
        }

        return rowsDeleted > 0;
    }

    /**
     * Only top-level Bookmark items are checked, so folders and items inside folders are never
     * deleted here; each deletion runs its own transaction and cache rebuild.
     */
    public final synchronized void deleteReadOnlyBookmarks() {
        // Iterates a copy of the top-level items, so deleting inside the loop does not change the
        // list being walked.
        List<BookmarkItem> values = getBookmarks();
        for (BookmarkItem item : values) {
            if (item.isReadOnly()) {
                if (item instanceof Bookmark) {
                    Bookmark bookmark = (Bookmark) item;
                    deleteBookmarkItem(bookmark);
                }
            }
        }
    }


    /**
     * Same walk as deleteReadOnlyBookmarks, selecting the top-level Bookmark items whose
     * isFromConfig is true.
     */
    public final synchronized void deleteConfigBookmarks() {
        List<BookmarkItem> values = getBookmarks();
        for (BookmarkItem item : values) {
            if (item.isFromConfig()) {
                if (item instanceof Bookmark) {
                    Bookmark bookmark = (Bookmark) item;
                    deleteBookmarkItem(bookmark);
                }
            }
        }
    }


    /**
     * Always appends at the tail of the root chain (internal is false).
     */
    public final synchronized boolean addBookmarkItem(Bookmark bookmark, boolean lastItem) {
        return addBookmarkToRoot(bookmark, false, lastItem);
    }

    /**
     * Add a new bookmark item to the existing bookmark folder
     *
     * @param bookmark bookmark to add, its parent id is the target folder
     * @return true if successful, false otherwise
     */
    public final synchronized boolean addBookmarkToExistingFolder(Bookmark bookmark) {
        // The target folder is bookmark.parentId; the item is placed after that folder's last
        // child, or directly after the folder when it has none.
        long rowId = 0;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                // get node which is in the list of children of parent item
                Integer afterChildrenId = findNodeIdAfterChildren(bookmark);
                // Finds the node that points to the node after the folder's children, i.e. the
                // folder's last child. If the folder has no children, findNodeIdAfterChildren returns
                // null and the lookup finds nothing.
                BookmarkItem nodeByNextId = getNodeByNextId(afterChildrenId);
                // Taken before the insert for the same reason as in addBookmarkFolder: afterwards
                // the new row would be a second row with next_node_id 0.
                BookmarkItem nodeByNextIdRoot = getNodeByNextId(0);

                ContentValues values = new ContentValues();
                values.put("parent_node_id", bookmark.parentId);
                values.put("type", bookmark.type);
                values.put("title", bookmark.title);
                values.put("next_node_id", 0);
                values.put("url", bookmark.url);
                rowId = insertRow(values);
                if (rowId != -1) {
                    // With no children, the new item goes right after the folder. If the folder is
                    // the tail, the pre-insert tail (the folder) points to the new row, which
                    // stays the tail. Otherwise the new row is spliced in as folder → new →
                    // folder's old next.
                    if (nodeByNextId == null) {
                        // in case of insert, parent node id will be folder into which we are adding
                        BookmarkItem parentItem = getBookmarkById(bookmark.parentId);
                        // parentItem is null when bookmark.parentId names no row; the exception
                        // that follows skips setTransactionSuccessful, so the insert is rolled
                        // back.
                        final int parentNextNodeId = parentItem.nextNodeId;

                        if (parentNextNodeId == 0) {
                            if (nodeByNextIdRoot != null) { // insert bookmark item into the folder
                                // update nodeByNextIdRoot next node id to the new bookmark node id
                                updateNextNodeId(nodeByNextIdRoot.id, (int) rowId);
                            }

                        } else {
                            // now we need to make the parent node to point to this new node
                            updateNextNodeId(parentItem.id, (int) rowId);
                            // Example: in 0→3→5 with empty folder 3, 3 is pointed at 12 and then
                            // 12 at 5, giving 0→3→12→5; the second update is needed because the
                            // row was inserted with next 0.
                            updateNextNodeId((int) rowId, parentNextNodeId);
                        }
                    } else {
                        // Splice after the last child: child → new → child's old next. This keeps
                        // the new item at the end of the folder's children.
                        final int nextNodeId = nodeByNextId.nextNodeId;

                        // Example: in 0→3→8→4 with 8 the only child of 3, the node after the
                        // children is 4 and its predecessor is 8, so 8 is pointed at 12 and 12 at
                        // 4.
                        updateNextNodeId(nodeByNextId.id, (int) rowId);
                        updateNextNodeId((int) rowId, nextNodeId);
                    }

                    // The caller's object gets the new id, so it can later be passed to the update
                    // and delete methods.
                    bookmark.id = (int) rowId;

                    // add to map
                    bookmarkMap.put((int) rowId, bookmark);
                    refreshCache();
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
        }

        return rowId >= 0;
    }

    /**
     * Update the title and url of the given bookmark item,
     * It is bookmark id specific
     *
     * @param bookmark modified bookmark entry
     * @return true if successful, false otherwise
     */
    public final synchronized boolean updateBookmarkItem(Bookmark bookmark) {
        int rowsUpdated = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                // Read from the table rather than the cache, so the stored parent is what a move
                // is detected against; an unknown id makes this null, and the exception rolls the
                // transaction back.
                BookmarkItem nodeToModify = getBookmarkById(bookmark.id);
                Integer newNextNodeId = null;

                // On a move, the item is unlinked from its old place by pointing its predecessor
                // at bookmark.nextNodeId. It is then linked after the target folder's last child,
                // or after the folder itself when the folder is empty. This relies on
                // bookmark.nextNodeId still holding the row's current link.
                if (!nodeToModify.parentId.equals(bookmark.parentId)) {
                    // populate with preceding node, this node will have tobe linked to next node
                    BookmarkItem preceding = getNodeByNextId(bookmark.id);
                    // The target folder's last child, or null when that folder has no children.
                    BookmarkItem nodeByNextId = getNodeByNextId(findNodeIdAfterChildren(bookmark));
                    if (nodeByNextId == null) {
                        // Empty target folder: the item goes straight after the folder row.
                        nodeByNextId = getBookmarkById(bookmark.parentId);
                    }
                    if (nodeByNextId != null && preceding != null) {
                        // If the predecessor is already the insertion point, the item is already
                        // in place and keeps its own next link.
                        if (!preceding.equals(nodeByNextId)) {
                            // Example: moving 7 in 0→5→7→9→3 into empty folder 3 points 5 at 9,
                            // gives 7 the old next of 3 (0), and points 3 at 7, giving 0→5→9→3→7.
                            updateNextNodeId(preceding.id, bookmark.nextNodeId);
                            newNextNodeId = nodeByNextId.nextNodeId;
                            updateNextNodeId(nodeByNextId.id, bookmark.id);
                        } else {
                            // update the existing node sequence so don't change for modified node
                            newNextNodeId = bookmark.nextNodeId;
                        }
                    }
                }
                ContentValues values = new ContentValues();
                values.put("parent_node_id", bookmark.parentId);
                values.put("type", bookmark.type);
                values.put("title", bookmark.title);
                if (!nodeToModify.parentId.equals(bookmark.parentId)) {
                    // bookmark entry is moved to another folder
                    values.put("next_node_id", newNextNodeId);
                } else {
                    //editing existing entry so next id will be the existing one
                    values.put("next_node_id", bookmark.nextNodeId);
                }
                values.put("url", bookmark.url);

                // update bookmark entry
                rowsUpdated = updateRows(values,
                        "node_id=?",
                        new String[]{String.valueOf(bookmark.id)});
                if (rowsUpdated != 0) {

                    // update bookmark map entry
                    bookmarkMap.put(bookmark.id, bookmark);
                    refreshCache();
                    db.setTransactionSuccessful();
                }

            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
        }


        return rowsUpdated > 0;
    }

    /**
     * A soft delete keeps the row but sets type 4 and unlinks it, so refreshCache no longer
     * reaches it. The title still occupies its UNIQUE slot, and addBookmarkToRoot can revive it.
     * If nextNodeId is already null, the row was unlinked before and the chain is left as it is.
     */
    public final synchronized boolean softDeleteBookmarkItem(Bookmark bookmark) {
        int rowsDeleted = 0;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                int id = bookmark.id;

                ContentValues values = new ContentValues();
                // Type 4 is the soft-delete marker that addBookmarkToRoot checks before reviving a
                // row and that getSortedBookmarkEntries leaves out.
                values.put("type", 4);

                // mark the bookmark as soft deleted
                rowsDeleted = updateRows(values,
                        "node_id=?",
                        new String[]{String.valueOf(id)});
                // The link repair below uses the caller's nextNodeId, so the object must carry the
                // row's current next link.
                Integer nextNodeId = bookmark.nextNodeId;
                if (nextNodeId != null) {

                    BookmarkItem nodeByNextId = getNodeByNextId(bookmark.id);
                    if (null != nodeByNextId) {
                        updateNextNodeId(nodeByNextId.id, nextNodeId);
                    }

                    // make the next node id as null for this bookmark node
                    bookmark.nextNodeId = null;
                    updateNextNodeId(bookmark.id, bookmark.nextNodeId);
                }

                // Success depends only on the type update; when it matched no row, the link
                // changes above are rolled back with it.
                if (rowsDeleted != 0) {
                    // refresh the bookmarks list
                    refreshCache();
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
        }

        return rowsDeleted > 0;
    }

    public final synchronized boolean deleteBookmarkItem(final Bookmark bookmark) {
        int rowsDeleted = 0;

        // The type is read before the transaction for the delete filter; if the row no longer has
        // that type, rowsDeleted stays 0 and the relinking is rolled back.
        int type = bookmark.type;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {

                // check if we are deleting the last node
                Integer nextNodeId = bookmark.nextNodeId;
                // A null nextNodeId means the item is already out of the chain, so only the row
                // delete remains.
                if (nextNodeId != null) {
                    boolean last = (nextNodeId == 0);
                    // if last, then update the last node link
                    if (last) {
                        // Both branches set the predecessor's next to this node's next. Example:
                        // in 0→5→7→9, deleting 7 (next 9) points 5 at 9; deleting the tail 9
                        // points 7 at 0.
                        BookmarkItem nodeByNextId = getNodeByNextId(bookmark.id);

                        if (null != nodeByNextId) {
                            updateNextNodeId(nodeByNextId.id, 0);
                        }
                    } else {
                        // this is not last node, so just update the id next id sequence
                        // update the next node id in table
                        BookmarkItem nodeByNextId = getNodeByNextId(bookmark.id);
                        if (null != nodeByNextId) {
                            updateNextNodeId(nodeByNextId.id, nextNodeId);
                        }
                    }

                    // clear the next node id
                    bookmark.nextNodeId = null;
                    updateNextNodeId(bookmark.id, bookmark.nextNodeId);
                }

                // now we can delete the item
                rowsDeleted = deleteRows(
                        "type=? AND node_id=?",
                        new String[]{String.valueOf(type), String.valueOf(bookmark.id)});
                if (rowsDeleted != 0) {

                    // remove from the map
                    bookmarkMap.remove(bookmark.id);

                    // refresh the bookmarks list
                    refreshCache();
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
        }

        return rowsDeleted > 0;
    }


    /**
     * Reads straight from the table, so it also finds rows the cache walk skips, such as unlinked
     * and type 4 rows; it returns null when the id matches no row.
     */
    public final synchronized BookmarkItem getBookmarkById(Integer id) {
        Cursor cursor = queryBookmarks("node_id=?", new String[]{String.valueOf(id)});
        BookmarkItem node = null;
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
            node = cursorToNode(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return node;
    }


    /**
     * Same lookup as getBookmarkById but also requires the given parent; a null parentId becomes
     * the string "null" and matches nothing.
     */
    public final synchronized BookmarkItem getBookmarkByIdAndParent(int id, Integer parentId) {
        Cursor cursor = queryBookmarks("node_id=? AND parent_node_id=?",
                new String[]{String.valueOf(id), String.valueOf(parentId)});
        BookmarkItem node = null;

        if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
            node = cursorToNode(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return node;
    }

    /**
     * Return id of the folder with given title
     *
     * @param folderTitle folder title
     * @return 0 if not found or on failure
     */
    public final synchronized int getFolderIdByName(final String folderTitle) {
        Cursor cursor = null;
        int id = 0;

        try {
            Context context = appContext;
            SQLiteDatabase db = HistoryDatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();

            String query = "SELECT node_id FROM bookmark WHERE type=1 AND title=?";

            cursor = db.rawQuery(query, new String[]{folderTitle});
            // Takes the first matching folder even when several share the title. 0 is returned
            // both for "not found" and for the root.
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("node_id"));

                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Group the entries by type: type 2 first, then type 3, then types 0 and 5
     * @return sorted list
     */
    public final List<BookmarkEntry> getSortedBookmarkEntries() {
        // This method is not synchronized itself; getBookmarks takes its copy under the lock, and
        // the further copy is iterated without it.
        List<BookmarkEntry> sorted = new ArrayList<>();
        List<BookmarkEntry> speedDials = new ArrayList<>();
        List<BookmarkEntry> preloaded = new ArrayList<>();
        List<BookmarkEntry> bookmarks = new ArrayList<>();

        // sort
        List<BookmarkItem> bookmarkList = new ArrayList<>(getBookmarks());
        for (BookmarkItem bookmark : bookmarkList) {
            // cursorToNode builds a Bookmark for every type except 1, so these casts hold. Folders
            // and type 4 rows are skipped. Each group keeps chain order, and only top-level items
            // are included.
            switch (bookmark.type) {
                case 2:
                    speedDials.add(new BookmarkEntry(((Bookmark) bookmark).url, bookmark.title));
                    break;

                case 0:
                case 5:
                    bookmarks.add(new BookmarkEntry(((Bookmark) bookmark).url, bookmark.title));
                    break;

                case 3:
                    preloaded.add(new BookmarkEntry(((Bookmark) bookmark).url, bookmark.title));
                    break;
            }
        }
        // now add back the entries
        sorted.addAll(speedDials);
        sorted.addAll(preloaded);
        sorted.addAll(bookmarks);

        return sorted;
    }

    /**
     * Returns only direct children, and includes soft-deleted (type 4) rows because type is not
     * filtered.
     */
    private synchronized List<BookmarkItem> getChildren(BookmarkFolder bookmark) {
        final List<BookmarkItem> childrenList = new ArrayList<>();
        // The folder's own id is matched against parent_node_id, so only its direct children are
        // found.
        int bookmarkId = bookmark.id;

        Cursor cursor = queryBookmarks("parent_node_id=?",
                new String[]{String.valueOf(bookmarkId)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getCount() > 0) {
                    childrenList.add(cursorToNode(cursor));
                }
            } while (cursor.moveToNext());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return childrenList;
    }

    /**
     * Finds the node outside the folder that the folder's children link to, i.e. the node right
     * after the folder's children. For a folder the folder's own id is used; for a bookmark, its
     * parentId. Example: chain 0→3→8→9→4 where 8 and 9 have parent 3. The children's next ids are
     * {9, 4}; 9 is excluded as a child of 3, so the result is 4. If the last child is the tail,
     * the result is the root id 0. Returns null when the folder has no children or the match is
     * not unique.
     */
    private synchronized Integer findNodeIdAfterChildren(BookmarkItem bookmark) {
        String query = null;
        Integer following = null; // no bookmark entry in db
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getWritableDatabase();
            // Both branches run the same SQL; they differ only in whether the item's own id or its
            // parentId serves as the folder id.
            if (bookmark instanceof BookmarkFolder) {
                query = "SELECT node_id FROM bookmark WHERE node_id IN" +
                        "(SELECT next_node_id FROM bookmark WHERE parent_node_id =?) AND " +
                        "parent_node_id !=?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(bookmark.id), String.valueOf(bookmark.id)});
            } else {
                query = "SELECT node_id FROM bookmark WHERE node_id IN" +
                        "(SELECT next_node_id FROM bookmark WHERE parent_node_id =?) AND " +
                        "parent_node_id !=?";

                cursor = db.rawQuery(query, new String[]{String.valueOf(bookmark.parentId), String.valueOf(bookmark.parentId)});
            }

            if (cursor != null && cursor.moveToFirst()) {
                // Several rows match when the children's next links lead to more than one node
                // outside the folder; null is returned then.
                if (cursor.getCount() == 1) {
                    following = cursor.getInt(cursor.getColumnIndex("node_id"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return following;
    }


    /**
     * Returns the node whose next link is id, i.e. its predecessor, but only when exactly one row
     * matches. A null id is turned into the string "null" and matches no row.
     */
    private synchronized BookmarkItem getNodeByNextId(Integer id) {
        BookmarkItem bookmarkItem = null;
        Cursor cursor = queryBookmarks("next_node_id=?",
                new String[]{String.valueOf(id)});
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
            bookmarkItem = cursorToNode(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return bookmarkItem;
    }

    /**
     * Add the given bookmark entry to the root
     *
     * @param bookmark {@link Bookmark}
     * @return true if successful, false otherwise
     */
    public final synchronized boolean addBookmarkToRoot(final Bookmark bookmark, final boolean internal, boolean lastItem) {
        // insert to db, get the id
        long rowId = 0;
        long updatedRow = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                // read the root node's next node id
                int rootNextNodeId = getRootFolder().nextNodeId;
                BookmarkItem priorNode = getNodeByNextId(0);

                ContentValues values = new ContentValues();
                // Parent 0 makes the item top level whatever bookmark.parentId says.
                values.put("parent_node_id", 0);
                values.put("title", bookmark.title);
                values.put("type", bookmark.type);
                // Internal items are put at the head: the new row takes the root's old next, and
                // the root then points to it. Example: with chain 0→5→7, an internal insert of 9
                // gives 0→9→5→7. A non-internal insert appends 9 at the tail: 0→5→7→9.
                values.put("next_node_id", (internal) ? rootNextNodeId : 0);
                values.put("url", bookmark.url);

                rowId = insertRow(values);

                // A -1 here usually means the UNIQUE (parent_node_id, title) constraint rejected
                // the row. Only a type 4 row can be revived, and only when lastItem is set. The
                // lookup is by title alone, so it must match exactly one row.
                if (rowId == -1) {
                    // check if bookmark is already in db
                    // use query to get the bookmark from the database
                    cursor = queryBookmarks("title=?",
                            new String[]{String.valueOf(bookmark.title)});
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        if (type == 4) {
                            // revive soft deleted entry
                            if (lastItem) {
                                // The revived row gets type 5 together with the caller's title,
                                // url, parent 0 and new next link, and getSortedBookmarkEntries
                                // groups type 5 with type 0.
                                values.put("type", 5);
                                updatedRow = updateRows(values, "title=?",
                                        new String[]{String.valueOf(bookmark.title)});
                            }
                        }
                    }
                }
                if (rowId != -1 || updatedRow > 0) {
                    if (updatedRow > 0) {
                        // The cursor from the revival lookup is still open here. It is closed only
                        // in the outer finally, so that the revived row's node_id can still be
                        // read.
                        rowId = cursor.getInt(cursor.getColumnIndex("node_id"));
                    }
                    // Example: in 0→5→7, appending 9 points the old tail 7 at 9; an internal
                    // insert, or an empty chain, points the root at 9 instead, and for internal, 9
                    // already holds the root's old next.
                    if (rootNextNodeId != 0 && !internal) {
                        // there are other bookmark items, so we need to update the previous item
                        if (priorNode != null) {
                            updateNextNodeId(priorNode.id, (int) rowId);
                        }
                    } else {
                        updateRootNextNodeId((int) rowId);
                    }

                    // When a soft-deleted row was revived, rowId now holds that row's node_id, so
                    // the caller's object gets the existing id.
                    bookmark.id = (int) rowId;

                    // add to map
                    bookmarkMap.put((int) rowId, bookmark);
                    refreshCache();
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // rowId is negative only when the insert was rejected and no soft-deleted row was revived.
        return rowId >= 0;
    }

    /**
     * The root is always node_id 0.
     */
    private synchronized void updateRootNextNodeId(int nextNodeId) {
        ContentValues values = new ContentValues();
        values.put("next_node_id", nextNodeId);
        updateRows(values,
                "node_id=?",
                new String[]{"0"});
    }

    /**
     * A null nextNodeId writes SQL NULL, which takes the node out of the chain.
     */
    private synchronized void updateNextNodeId(int nodeId, Integer nextNodeId) {
        ContentValues values = new ContentValues();
        values.put("next_node_id", nextNodeId);
        updateRows(values,
                "node_id=?",
                new String[]{String.valueOf(nodeId)});
    }


    private synchronized BookmarkFolder getRootFolder() {
        // The cast holds because the root row has type 1; if that row is missing this returns
        // null, and callers that read nextNodeId from it throw.
        return (BookmarkFolder) getBookmarkById(0);
    }


    /**
     * Only type 1 becomes a BookmarkFolder. Every other type becomes a Bookmark that keeps its raw
     * type value.
     */
    private static BookmarkItem cursorToNode(Cursor cursor) {
        String title;
        int id;

        // column indices
        int titleColIndex = cursor.getColumnIndex("title");
        int typeColIndex = cursor.getColumnIndex("type");
        int parentNodeIdColIndex = cursor.getColumnIndex("parent_node_id");
        int nodeIdColIndex = cursor.getColumnIndex("node_id");
        int nextNodeIdColIndex = cursor.getColumnIndex("next_node_id");
        int urlColIndex = cursor.getColumnIndex("url");
        int folderStateIndex = cursor.getColumnIndex("folder_state");

        BookmarkItem bookmark;
        // first check if we have a bookmark folder
        int type = cursor.getInt(typeColIndex) == 1 ? 1 : 0;
        boolean hidden = cursor.getInt(cursor.getColumnIndex("hidden")) == 1;
        title = cursor.getString(titleColIndex);
        //parent node id
        int parentNodeId = cursor.getInt(parentNodeIdColIndex);
        id = cursor.getInt(nodeIdColIndex);
        int nextNodeId = cursor.getInt(nextNodeIdColIndex);
        String url = cursor.getString(urlColIndex);
        // folder_state is read for every row but is passed on only to a BookmarkFolder.
        int folderState = cursor.getInt(folderStateIndex);
        if (type == 1) {
            bookmark = new BookmarkFolder(id, parentNodeId, title, nextNodeId, hidden, folderState);
        } else {
            // url is kept only for rows that are not folders.
            bookmark = new Bookmark(id, parentNodeId, title, nextNodeId, url, cursor.getInt(typeColIndex));
        }

        return bookmark;
    }

    /**
     * SQLiteDatabase.insert returns -1 when the row is rejected, and callers test for -1 to detect
     * a failed insert.
     */
    private long insertRow(ContentValues values) {
        // Constraint failures are caught here, so a duplicate title never leaves this method as an
        // exception.
        long rowId = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                rowId = db.insert("bookmark", null, values);

            } catch (SQLiteConstraintException e) {

            } catch (SQLException e) {

            }

        } catch (Exception e) {
        }
        return rowId;
    }


    /**
     * Returns 0 when nothing was updated or the update failed, and callers treat 0 as failure.
     */
    private int updateRows(ContentValues values, String columnSelector, String[] selectionArray) {
        int rowsUpdated = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                rowsUpdated = db.update("bookmark",
                        values,
                        columnSelector,
                        selectionArray
                );
            } catch (SQLiteConstraintException e) {

            } catch (SQLException e) {

            }

        } catch (Exception e) {
        }
        return rowsUpdated;
    }

    /**
     * Returns null on failure, so callers check for null. A null projection returns every column,
     * which cursorToNode needs, and a null selection returns every row.
     */
    private Cursor queryBookmarks(String selectionStatement, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bookmark");
            // No sort order is given, so rows come back in whatever order SQLite returns them;
            // refreshCache follows the links, not this order.
            cursor = queryBuilder.query(db,
                    null,
                    selectionStatement,
                    selectionArgs,
                    null,
                    null,
                    null
            );
        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * This opens a transaction nested in the caller's. It is always marked successful, even after
     * an SQLException, so a failed delete returns 0 instead of forcing the outer transaction to
     * roll back. The outer rollback still undoes a delete.
     */
    private int deleteRows(String whereClause, String[] whereArgs) {
        int rowsDeleted = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                try {
                    rowsDeleted = db.delete("bookmark",
                            whereClause,
                            whereArgs
                    );
                } catch (SQLException e) {
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
        }
        return rowsDeleted;
    }

    /**
     * Read legacy bookmarks
     *
     * @return a list of BookmarkEntry read from the file
     */
    final synchronized List<BookmarkEntry> readLegacyBookmarks() {
        List<BookmarkEntry> list = new ArrayList<>();

        // bookmarks.dat lives in the app's files directory; when it is absent, an empty list is
        // returned.
        File input = new File(appContext.getFilesDir(), "bookmarks.dat");
        if (input.exists()) {

            try (BufferedReader reader = new BufferedReader(new FileReader(input))) {
                String line;
                JSONObject object;
                BookmarkEntry entry;

                // one JSON object per line; a malformed line is skipped, so the lines after it
                // are still read before the file is renamed
                while ((line = reader.readLine()) != null) {
                    try {
                        object = new JSONObject(line);
                        entry = new BookmarkEntry();

                        // getString and getInt throw JSONException when a key is missing, so an
                        // entry without title, url, folder or order is skipped whole.
                        entry.title = object.getString("title");
                        entry.url = object.getString("url");
                        entry.folderName = object.getString("folder");
                        entry.order = object.getInt("order");
                        // Every imported entry gets the same bookmark icon resource.
                        entry.iconResId = R.drawable.ic_bookmark;
                        list.add(entry);
                    } catch (JSONException e) {
                    }
                }
            } catch (IOException e) {
            }

            // Sorted by BookmarkEntryComparator, so callers get the entries in its order rather
            // than in file order.
            Collections.sort(list, new BookmarkEntryComparator());
        }

        return list;
    }

    /**
     * Call this after the entries have been imported; renaming first would make
     * readLegacyBookmarks return an empty list.
     */
    final synchronized void backupLegacyFile() {
        File input = new File(appContext.getFilesDir(), "bookmarks.dat");
        if (input.exists()) {
            // After the rename, readLegacyBookmarks no longer finds the file, so the import is not
            // repeated.
            input.renameTo(new File(appContext.getFilesDir(), "bookmarks.bak"));
        }
    }

    /**
     * Add bookmark entries to bookmark table
     * @param legacyEntries entries to import
     */
    public final synchronized void addBookmarkEntries(List<BookmarkEntry> legacyEntries) {
        // Each entry is imported through methods that run their own transactions and catch their
        // own exceptions, so one failing entry does not stop the rest.
        for (BookmarkEntry entry : legacyEntries) {
            importBookmarkEntry(entry);
        }
    }

    /**
     * Write single bookmark entry to db
     *
     * @param entry entry to import
     */
    final void importBookmarkEntry(BookmarkEntry entry) {
        String folderName = entry.folderName;
        int folderId = 0;

        // A missing folder is created first, as importFromConfig does.
        if (folderName != null && folderName.length() > 0) {
            // read from bookmark table and get folder id
            folderId = getFolderIdByName(folderName);
            // 0 means no folder has that name, so the folder is appended at the tail and its id is
            // read back by name.
            if (folderId == 0) {
                // Id 0 and parent 0 describe a new top-level folder; addBookmarkFolder sets its
                // real id.
                addBookmarkFolder(new BookmarkFolder(0, 0, folderName, 0, false, 0));
                folderId = getFolderIdByName(folderName);
            }
        }

        // Still 0 when the name was empty or the folder could not be created, so the entry goes to
        // the root instead.
        if (folderId == 0) {
            // no folder, add to root
            addBookmarkItem(new Bookmark(entry.title, entry.url), false);
        } else {
            // add into the existing folder
            addBookmarkToExistingFolder(new Bookmark(0, folderId, entry.title, null, entry.url, 0));
        }
    }


    /**
     * Rebuilds bookmarkMap from every row, including unlinked and type 4 rows. It then walks the
     * chain from the root, so only linked rows reach bookmarks, folders and children. Every next
     * id met on the walk must be in the map, or node becomes null and the loop throws. A cycle in
     * the chain would never end the loop.
     */
    final synchronized void refreshCache() {
        // update map
        bookmarkMap.clear();
        // A null selection reads every row, including the root, which is stored in the map under
        // 0.
        Cursor cursor = queryBookmarks(null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BookmarkItem node = cursorToNode(cursor);
                if (node instanceof BookmarkFolder) {
                    folders.add((BookmarkFolder) node);
                }
                bookmarkMap.put(node.id, node);
            } while (cursor.moveToNext());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        // update top level bookmarks
        bookmarks.clear();
        folders.clear();
        // start at root and follow the next node links
        BookmarkItem node = getRootFolder();
        // The walk stops at the first node whose next is 0, the tail; the root itself is never
        // added to the lists.
        while (node.nextNodeId != 0) {
            node = bookmarkMap.get(node.nextNodeId);
            int parentNodeId = node.parentId;
            // Parent 0 means top level, so the item goes into bookmarks, and also into folders
            // when it is a folder.
            if (parentNodeId == 0) {
                bookmarks.add(node);
                if (node instanceof BookmarkFolder) {
                    folders.add((BookmarkFolder) node);
                }
            } else {
                // The children are added to the folder objects created during this refresh, so
                // objects from earlier refreshes are not changed.
                BookmarkItem nodeParent = bookmarkMap.get(parentNodeId);
                // Children are added in chain order, and only to parents of type 1.
                if (nodeParent != null && nodeParent.type == 1) {
                    BookmarkFolder bookmarkFolder = (BookmarkFolder) nodeParent;
                    bookmarkFolder.children.add(node);
                }
            }
        }
    }
}

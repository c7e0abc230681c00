/*
 * Exercises the bookmark store and manager under Robolectric, each test starting from the state
 * DataTestState.newProcess sets up. Data comes in four ways: through the store's public calls, a
 * legacy bookmarks.dat file, a hand-built version-1 database, or a cached config synced by the
 * manager. Each result is rendered by describe into one string, which is then compared. Background
 * work such as the import, the upgrade copy and the config sync is polled with DataTestState.await
 * until the string matches. The result is then checked again with assertEquals, so that a mismatch
 * reports both strings.
 */
package com.seldedex.mobile.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.seldedex.android.support.SupportManager;
import com.seldedex.android.support.SupportTestState;
import com.seldedex.mobile.browser.AppStart;
import com.seldedex.mobile.browser.DataTestState;
import com.seldedex.mobile.browser.cards.InterstitialCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is fetched and before any getInstance call, so that each
        // test's store starts from the state newProcess sets up rather than the previous test's.
        DataTestState.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bookmarksAreAddedMovedAndConfigEntriesSoftDeleted() throws Exception {
        BookmarkStore store = BookmarkStore.getInstance(context);
        // The folder is passed with id 0, so its real id is looked up by name on the next line and
        // used as the parent of the bookmark below.
        assertTrue(store.addBookmarkFolder(new BookmarkFolder(0, 0, "News", 0, false, 0)));
        int folderId = store.getFolderIdByName("News");
        store.addBookmarkToExistingFolder(new Bookmark(0, folderId, "One", 0, "http://one.example/", 0));
        Bookmark two = new Bookmark("Two", "http://two.example/");
        // The test reads two.id later on, so addBookmarkItem is expected to fill in the new row's
        // id on the object it was given.
        store.addBookmarkItem(two, false);
        // Added last but expected first in the chain at the next assertion, while Two, added
        // through addBookmarkItem, comes after News.
        store.addBookmarkToRoot(new Bookmark(0, 0, "Config", 0, "http://config.example/", 3), true, false);
        assertEquals("Config, News[One], Two", describe(store.getBookmarks()));

        // edited as the bookmark dialog does: the row as stored, with the new folder
        Bookmark moved = (Bookmark) store.getBookmarkByIdAndParent(two.id, 0);
        // Only the parent is changed on the row as read back; the expected tree shows Two moved to
        // the end of News's children.
        moved.parentId = folderId;
        assertTrue(store.updateBookmarkItem(moved));
        // Config still heads the chain, so index 0 is the bookmark carrying type 3.
        Bookmark config = (Bookmark) store.getBookmarks().get(0);
        assertTrue(config.isFromConfig());
        // After this call the row no longer appears in getBookmarks, yet getBookmarkById still
        // finds it, with its type changed from 3 to 4.
        assertTrue(store.softDeleteBookmarkItem(config));
        assertEquals("News[One, Two]", describe(store.getBookmarks()));
        assertEquals(4, store.getBookmarkById(config.id).type);

        // With Config gone from the list, index 0 is now the News folder.
        BookmarkFolder folder = (BookmarkFolder) store.getBookmarks().get(0);
        folder.expandState = 1;
        store.updateFolderState(folder);
        // Reading the folder back by id shows that the expand state was written to storage, not
        // just set on the object.
        assertEquals(1, ((BookmarkFolder) store.getBookmarkById(folderId)).expandState);

        // a folder inside a folder, as an upgrade from version 1 brings them over
        assertTrue(store.addBookmarkFolder(new BookmarkFolder(0, folderId, "Old", 0, false, 0)));
        BookmarkFolder nested = (BookmarkFolder) store.getBookmarkById(store.getFolderIdByName("Old"));
        nested.expandState = 1;
        assertTrue(store.updateFolderState(nested));
        nested.title = "Older";
        // Renaming keeps the nested folder in place: it is expected last under News, and as an
        // empty folder it prints as Older[].
        assertTrue(store.updateBookmarkFolder(nested));
        assertEquals("News[One, Two, Older[]]", describe(store.getBookmarks()));
    }

    @Test
    public void legacyFileIsImportedPastAMalformedLine() throws Exception {
        // The first line has no url and no folder, and must be skipped without stopping the
        // import. The second line lands in a folder named after its folder field.
        Files.write(new File(context.getFilesDir(), "bookmarks.dat").toPath(), ("{\"title\":\"Bad\"}\n"
                + "{\"title\":\"Old\",\"url\":\"http://old.example/\",\"folder\":\"Saved\",\"order\":0}\n").getBytes());
        BookmarkStore store = BookmarkStore.getInstance(context);
        // The import finishes off the calling thread, so the tree is polled until it shows the
        // imported folder.
        DataTestState.await(() -> describe(store.getBookmarks()).equals("Saved[Old]"));
        assertEquals("Saved[Old]", describe(store.getBookmarks()));
    }

    @Test
    public void upgradeFromVersion1KeepsBookmarks() throws Exception {
        // Builds the version-1 schema by hand in the database the app opens, with a history table
        // beside the bookmark table.
        SQLiteDatabase v1 = context.openOrCreateDatabase("historyManager", Context.MODE_PRIVATE, null);
        v1.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY,url TEXT,title TEXT)");
        v1.execSQL("CREATE TABLE bookmark(node_id INTEGER PRIMARY KEY,parent_node_id INTEGER,type INTEGER,"
                + "title TEXT,url TEXT,next_node_id INTEGER,hidden INTEGER)");
        // next_node_id chains the rows: 0 to Top (1), Top to Work (2), Work to Mail (3), and
        // Mail's 0 ends the chain. Mail's parent_node_id 2 puts it under Work, which has a NULL
        // url. Row 0, with its empty title, is not expected in the resulting tree.
        v1.execSQL("INSERT INTO bookmark VALUES (0,0,1,'','',1,0),(1,0,0,'Top','http://top.example/',2,0),"
                + "(2,0,1,'Work',NULL,3,0),(3,2,0,'Mail','http://mail.example/',0,0)");
        // Marking the file as version 1 is what makes the app's first open go through the upgrade
        // path.
        v1.setVersion(1);
        v1.close();

        // started as the launcher starts the app, so that the config sync reaches the store too
        AppStart.newProcess(AppStart.assetConfig());
        AppStart.launch();
        // The Search bookmark expected below comes from the asset config synced at launch, not
        // from the version-1 rows.
        final BookmarkStore store = BookmarkStore.getInstance(context);
        // the copy goes through the store row by row; it is read off the main thread, so that a
        // freeze fails the test instead of hanging it
        FutureTask<List<BookmarkItem>> read = new FutureTask<>(() -> {
            DataTestState.await(() -> describe(store.getBookmarks()).equals("Search, Top, Work[Mail]"));
            return store.getBookmarks();
        });
        Thread reader = new Thread(read);
        // A daemon thread, so a reader stuck in the store cannot keep the test JVM alive after the
        // timeout.
        reader.setDaemon(true);
        reader.start();
        // get throws TimeoutException after 10 seconds, turning a stuck copy into a failure.
        List<BookmarkItem> bookmarks = read.get(10, TimeUnit.SECONDS);
        assertEquals("Search, Top, Work[Mail]", describe(bookmarks));
        // Index 2 is Work; its hidden column was 0 in version 1 and must stay false after the
        // copy.
        assertFalse(((BookmarkFolder) bookmarks.get(2)).hidden);
    }

    @Test
    public void configBookmarksAreSyncedReadOnlyWithTheirAds() throws Exception {
        SupportTestState.standIn();
        SupportTestState.newProcess();
        // Bookmarks are marked read-only. Shop names shopAds as its ad source and sits in a folder
        // called Deals, which is to be kept visible.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cached_config",
                "{\"update\":{\"leanplumUpdates\":false,\"usePlayStore\":false,\"autoUpdate\":false},"
                + "\"settings\":{\"bookmarks\":{\"readOnly\":true}},\"shopAds\":{\"adUnitId\":\"unit-1\"},"
                + "\"defaultBookmarks\":[{\"name\":\"Search\",\"url\":\"http://search.example/\"},"
                + "{\"name\":\"Shop\",\"url\":\"http://shop.example/\",\"folder\":[{\"name\":\"Deals\",\"isHidden\":false}],"
                + "\"adSource\":\"shopAds\",\"pkgId\":\"com.shop\"}]}").apply();
        // Created only after the cached config is written, and before the bookmark manager, which
        // syncs from it.
        SupportManager.getInstance(context, null);

        final BookmarkManager manager = BookmarkManager.getInstance(context);
        manager.syncFromConfigAsync();
        DataTestState.await(() -> describe(manager.getAllItems()).equals("Search, Deals[Shop]"));
        List<BookmarkItem> items = manager.getAllItems();
        assertEquals("Search, Deals[Shop]", describe(items));
        // Both synced entries, the top-level Search and Shop inside Deals, are expected to carry
        // type 2.
        assertEquals(2, items.get(0).type);
        assertEquals(2, ((BookmarkFolder) items.get(1)).children.get(0).type);
        // Shop was the only default bookmark with an adSource, so its URL becomes the key of an ad
        // cache entry.
        assertTrue(InterstitialCache.getInstance(context).adCache.containsKey("http://shop.example/"));
    }

    /** Titles in chain order, a folder's children in brackets. */
    static String describe(List<BookmarkItem> items) {
        StringBuilder text = new StringBuilder();
        for (BookmarkItem item : items) {
            // The separator depends on this builder only; each nested folder gets a fresh builder
            // through the recursive call.
            text.append(text.length() > 0 ? ", " : "").append(item.title);
            if (item instanceof BookmarkFolder) {
                // An empty folder prints as Title[], as in News[One, Two, Older[]].
                text.append('[').append(describe(((BookmarkFolder) item).children)).append(']');
            }
        }
        return text.toString();
    }
}

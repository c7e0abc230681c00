/*
 * Exercises BookmarkActivity and its dialogs under Robolectric, opened through the browser's own
 * menus, start page and bottom bar. setUp fills the store with a News folder holding One and a
 * top-level Two, next to the config's Search bookmark. browser waits until the store lists those
 * three top-level entries. The helpers open screens from menu items, find dialog fragments and
 * press dialog buttons. They also render what is shown as text: rows marks children with "-", and
 * tiles joins the start page grid. Most store work ends on background threads, so awaitShown idles
 * the main looper until the text matches before asserting it. SystemBrowser is the provider that
 * the system browser import reads.
 */
package com.seldedex.mobile.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldedex.mobile.browser.AppStart;
import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.DataTestState;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.cards.BookmarkListCard;
import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.model.HistoryManager;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.settings.SettingsActivity;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.tabs.TabStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The bookmarks screen and its dialogs, started from the browser as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkScreenTest {
    /**
     * The current process's store. It is fetched again after a simulated process restart.
     */
    private BookmarkStore store;

    @Before
    public void setUp() throws Exception {
        // the app's own config, with its default bookmark "Search"
        AppStart.newProcess(AppStart.assetConfig());
        store = BookmarkStore.getInstance(RuntimeEnvironment.getApplication());
        // The folder's id is set by the store, so the bookmark below looks it up by name.
        store.addBookmarkFolder(new BookmarkFolder(0, 0, "News", 0, false, 0));
        store.addBookmarkToExistingFolder(new Bookmark(0, store.getFolderIdByName("News"), "One", 0, "http://one.example/", 0));
        // Two has no folder, so it is listed at the top level after News.
        store.addBookmarkItem(new Bookmark("Two", "http://two.example/"), false);
    }

    @Test
    public void bookmarksAreListedKeepTheirFolderStateAndOpenInANewTab() throws Exception {
        MainActivity browser = browser(new Intent(Intent.ACTION_MAIN));
        // Kept so this browser can be brought back later with the intent that the bookmark screen
        // sends.
        ActivityController<? extends BrowserActivity> shown = AppStart.screen;
        BookmarkActivity screen = fromMenu(browser, R.id.action_bookmarks);
        // News starts expanded, showing One as its child.
        assertEquals("Search News -One Two", rows(screen));
        // Row 1 is the News folder, and tapping it collapses the folder.
        tap(screen, 1);

        // Android ends the process and brings the screen back: the folder stays collapsed
        DataTestState.await(() -> ((BookmarkFolder) store.getBookmarkById(store.getFolderIdByName("News"))).expandState == 1);
        DataTestState.newProcess();
        // Only create runs here, so the store's load can be awaited before start and resume show
        // the list.
        ActivityController<BookmarkActivity> restored = Robolectric.buildActivity(BookmarkActivity.class, screen.getIntent()).create();
        // the store's first load ends before the screen is shown
        store = BookmarkStore.getInstance(RuntimeEnvironment.getApplication());
        DataTestState.await(() -> store.getBookmarks().size() == 3);
        // The sleep covers the announcement of the loaded bookmarks, which the size check above
        // cannot see.
        Thread.sleep(200); // and is announced
        restored.start().resume();
        // One is hidden by the collapsed folder, so Two is now row 2.
        assertEquals("Search News Two", rows(restored.get()));

        Intent open = tap(restored.get(), 2);
        // The screen finishes and hands the pick to MainActivity.
        assertTrue(restored.get().isFinishing());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // the browser, brought to the front, opens it in a new tab
        TabStack tabs = TabManager.getInstance().getTabs(false);
        int count = tabs.size();
        // Delivers the screen's intent to the kept browser between stop and restart, as Android
        // does when it brings an activity to the front.
        shown.pause().stop().newIntent(open).restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(count + 1, tabs.size());
        // The new tab is appended, so its index is the old count.
        assertEquals("http://two.example/", tabs.get(count).getUrl());

        // from an incognito tab, through the bottom bar's button
        IncognitoActivity incognito = AppStart.start(IncognitoActivity.class, new Intent());
        incognito.findViewById(R.id.browser_action_bookmarks).performClick();
        // A screen started from incognito sends its pick to IncognitoActivity instead. Row 0 is
        // Search.
        Intent incognitoOpen = tap(start(shadowOf(incognito).getNextStartedActivity()), 0);
        assertEquals(IncognitoActivity.class.getName(), incognitoOpen.getComponent().getClassName());
    }

    @Test
    public void bookmarkAddedFromTheBrowserMenuIsListedInItsFolder() throws Exception {
        MainActivity browser = browser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/")));
        // The add item takes the URL of the page opened by the VIEW intent.
        shadowOf(browser).clickMenuItem(R.id.action_add_bookmark);
        ShadowLooper.idleMainLooper();
        AddBookmarkDialog dialog = fragment(browser, AddBookmarkDialog.class);
        assertEquals("http://page.example/", dialog.urlField.getText().toString());
        dialog.titleField.setText("Page");
        // a folder made from the spinner is chosen once it exists
        pick(dialog, "New folder");
        NewFolderDialog newFolder = fragment(browser, NewFolderDialog.class);
        newFolder.folderNameInput.setText("Reading");
        // The IME done action on the name field confirms the dialog without a button.
        newFolder.folderNameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Spinner folders = dialog.getDialog().findViewById(R.id.bookmark_folder_spinner);
        // The new folder can be selected only after the store creates it, so the wait is on the
        // spinner's selection.
        awaitShown("Reading", () -> ((BookmarkFolder) folders.getSelectedItem()).title);
        ok(dialog);
        BookmarkActivity screen = fromMenu(browser, R.id.action_bookmarks);
        // Reading is listed after the existing entries and expanded, with Page inside it.
        awaitShown("Search News -One Two Reading -Page", () -> rows(screen));
    }

    @Test
    public void startPageAddTileSavesASuggestionOnceBothFieldsAreFilled() throws Exception {
        HistoryManager.getInstance(RuntimeEnvironment.getApplication()).recordVisit("Visited", "http://visited.example/");
        MainActivity browser = browser(new Intent(Intent.ACTION_MAIN));
        GridView grid = find(browser.getWindow().getDecorView(), BookmarkListCard.class).findViewById(R.id.sd_list_grid);
        // Visited has no tile yet, and the add tile is last.
        assertEquals("Search Two Saved pages Add", tiles(grid));
        // The position of the add tile: with these four tiles, 4 - 1 = 3.
        int add = grid.getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        ShadowLooper.idleMainLooper();
        AddBookmarkDialog dialog = fragment(browser, AddBookmarkDialog.class);
        // OK stays disabled while a field is empty or blank: first with a URL alone, then with a
        // title and a URL of one space.
        assertFalse(button(dialog, DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.urlField.setText("visited.example");
        assertFalse(button(dialog, DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.titleField.setText("Visited");
        dialog.urlField.setText(" ");
        assertFalse(button(dialog, DialogInterface.BUTTON_POSITIVE).isEnabled());

        // the history's last visits are offered; one fills both fields
        ViewGroup suggestions = dialog.getDialog().findViewById(R.id.suggestions_container);
        // Two suggestion rows are awaited. The second fills in the recorded visit, as its URL
        // below shows.
        DataTestState.await(() -> {
            ShadowLooper.idleMainLooper();
            return suggestions.getChildCount() == 2;
        });
        suggestions.getChildAt(1).findViewById(R.id.suggested_item_text).performClick();
        assertEquals("http://visited.example/", dialog.urlField.getText().toString());
        dialog.urlField.setText("visited.example/news");
        ok(dialog);
        awaitShown("Search Two Visited Saved pages Add", () -> tiles(grid));
        // The new bookmark follows Search, News and Two at index 3.
        assertEquals("http://visited.example/news", ((Bookmark) store.getBookmarks().get(3)).url);
    }

    @Test
    public void bookmarkEditedFromItsLongPressMenuMovesToTheChosenFolder() throws Exception {
        BookmarkActivity screen = fromMenu(browser(new Intent(Intent.ACTION_MAIN)), R.id.action_bookmarks);
        // closed before the bookmark is read (the store is held meanwhile), then read
        synchronized (store) {
            // Row 3 is Two, and the neutral button of its long-press dialog opens it for editing.
            longPress(screen, 3).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            fragment(screen, AddBookmarkDialog.class).dismiss();
            ShadowLooper.idleMainLooper();
        }
        // An empty task on AsyncTask's serial executor runs only after every task queued ahead of
        // it. Getting its result therefore waits until the read blocked above has run against the
        // dismissed dialog.
        FutureTask<Void> read = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(read);
        read.get(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();

        longPress(screen, 3).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AddBookmarkDialog dialog = fragment(screen, AddBookmarkDialog.class);
        // The dialog switches to EDIT only once the bookmark has been read.
        DataTestState.await(() -> {
            ShadowLooper.idleMainLooper();
            return dialog.mode == AddBookmarkDialog.DialogMode.EDIT;
        });
        assertEquals("http://two.example/", dialog.urlField.getText().toString());
        dialog.titleField.setText("Second");
        // Moving Two into News nests it, so it shows as a child after One.
        pick(dialog, "News");
        ok(dialog);
        awaitShown("Search News -One -Second", () -> rows(screen));
    }

    @Test
    public void foldersAreMadeRenamedAndDeletedAndBookmarksDeletedOrPinned() throws Exception {
        BookmarkActivity screen = fromMenu(browser(new Intent(Intent.ACTION_MAIN)), R.id.action_bookmarks);
        shadowOf(screen).clickMenuItem(R.id.action_add_bookmark_folder);
        ShadowLooper.idleMainLooper();
        NewFolderDialog newFolder = fragment(screen, NewFolderDialog.class);
        // The surrounding spaces are trimmed, as the row "Work" shows.
        newFolder.folderNameInput.setText(" Work ");
        newFolder.folderNameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitShown("Search News -One Two Work", () -> rows(screen));

        // the config's bookmark is only marked deleted, a user's is deleted
        int search = store.getBookmarks().get(0).id;
        // The negative button deletes the long-pressed row.
        longPress(screen, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitShown("News -One Two Work", () -> rows(screen));
        assertEquals(4, store.getBookmarkById(search).type);
        longPress(screen, 2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitShown("News -One Work", () -> rows(screen));

        // With Search gone, row 1 is One. The positive button pins it as a launcher shortcut.
        longPress(screen, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShortcutInfo pinned = screen.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("One", pinned.getShortLabel().toString());
        assertEquals("http://one.example/", pinned.getIntent().getDataString());

        // On a folder, the long press opens EditFolderDialog, so the returned dialog is not used.
        longPress(screen, 0);
        EditFolderDialog editFolder = fragment(screen, EditFolderDialog.class);
        ((EditText) editFolder.getDialog().findViewById(R.id.folder_name)).setText("Daily");
        button(editFolder, DialogInterface.BUTTON_POSITIVE).performClick();
        awaitShown("Daily -One Work", () -> rows(screen));
        longPress(screen, 0);
        // The folder's neutral button deletes it along with One, leaving Work.
        button(fragment(screen, EditFolderDialog.class), DialogInterface.BUTTON_NEUTRAL).performClick();
        awaitShown("Work", () -> rows(screen));
    }

    @Test
    public void exportedBookmarksComeBackFromTheFileChosenInTheList() throws Exception {
        // as on a device, Downloads is a folder of the storage's root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        BookmarkActivity screen = fromMenu(browser(new Intent(Intent.ACTION_MAIN)), R.id.action_bookmarks);
        shadowOf(screen).clickMenuItem(R.id.action_export_bookmarks);
        String exported = new File(downloads, "BookmarksExport.txt").getPath();
        awaitShown("Bookmarks exported to " + exported, ShadowToast::getTextOfLatestToast);
        shadowOf(screen).clickMenuItem(R.id.action_export_bookmarks);
        // A second export keeps the first file and writes BookmarksExport-1.txt next to it.
        awaitShown("Bookmarks exported to " + exported.replace(".txt", "-1.txt"), ShadowToast::getTextOfLatestToast);

        // get(1) is News, and once News is gone get(1) is Two. Search stays.
        store.deleteBookmarkFolder((BookmarkFolder) store.getBookmarks().get(1));
        store.deleteBookmarkItem((Bookmark) store.getBookmarks().get(1));
        shadowOf(screen).clickMenuItem(R.id.action_import_bookmarks);
        // The file list starts at the storage root, so Downloads is entered first.
        choose(downloads.getName());
        choose("BookmarksExport.txt");
        awaitShown("3 bookmarks imported", ShadowToast::getTextOfLatestToast);
        // The list ends as it began, with no second Search.
        awaitShown("Search News -One Two", () -> rows(screen));
    }

    @Test
    public void systemBrowserBookmarksAreImportedAndFailedImportsSaySo() throws Exception {
        BookmarkActivity screen = fromMenu(browser(new Intent(Intent.ACTION_MAIN)), R.id.action_bookmarks);
        shadowOf(screen).clickMenuItem(R.id.action_import_browser_bookmarks);
        // No system browser provider is registered yet, so the import fails with a dialog.
        awaitShown(screen.getString(R.string.dialog_import_error), BookmarkScreenTest::dialogMessage);

        // A file that is not an export, put at the storage root where the file list starts.
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), "not a bookmark".getBytes());
        shadowOf(screen).clickMenuItem(R.id.action_import_bookmarks);
        choose("notes.txt");
        awaitShown(screen.getString(R.string.import_bookmark_error), BookmarkScreenTest::dialogMessage);

        // Registers SystemBrowser under the authority "browser", so the next import reads its
        // rows.
        Robolectric.setupContentProvider(SystemBrowser.class, "browser");
        shadowOf(screen).clickMenuItem(R.id.action_import_browser_bookmarks);
        awaitShown("2 bookmarks imported", ShadowToast::getTextOfLatestToast);
        // The visit is not imported, and the untitled bookmark is listed by its host.
        assertEquals("Search News -One Two Three three.example", rows(screen));

        shadowOf(screen).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The system browser's bookmarks provider: two bookmarks (one without a title) and a visit. */
    public static final class SystemBrowser extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor rejects a row whose length differs from the projection's, so the
            // importer must ask for exactly three columns in this order: URL, title, then a value
            // that is 1 for the two bookmarks and 0 for the visit.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"http://three.example/", "Three", 1});
            cursor.addRow(new Object[]{"http://visit.example/", "Visit", 0});
            cursor.addRow(new Object[]{"http://three.example/path", "", 1});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity browser(Intent intent) throws Exception {
        MainActivity browser = AppStart.start(MainActivity.class, intent);
        // the config's default bookmark is synced on the browser's first start
        DataTestState.await(() -> store.getBookmarks().size() == 3);
        // Idles once more so that work posted by that sync reaches the views.
        ShadowLooper.idleMainLooper();
        return browser;
    }

    /**
     * Returns the first framework fragment of that type that the activity's fragment manager
     * holds, or null if there is none.
     */
    private static <T> T fragment(Activity activity, Class<T> type) {
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Depth-first search: returns the view itself if it matches, otherwise the first match among
     * its descendants in child order, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Chooses a folder in the dialog's spinner by its title. */
    private static void pick(AddBookmarkDialog dialog, String folder) {
        Spinner spinner = dialog.getDialog().findViewById(R.id.bookmark_folder_spinner);
        // There is no break, so if two folders share a title the last one is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((BookmarkFolder) spinner.getItemAtPosition(i)).title.equals(folder)) {
                spinner.setSelection(i);
            }
        }
        // Idling delivers the selection callback, and choosing "New folder" is what opens its
        // dialog.
        ShadowLooper.idleMainLooper();
    }

    private static Button button(DialogFragment dialog, int which) {
        return ((AlertDialog) dialog.getDialog()).getButton(which);
    }

    private static void ok(DialogFragment dialog) {
        // Asserting first means a disabled OK fails the test instead of being clicked for nothing.
        assertTrue(button(dialog, DialogInterface.BUTTON_POSITIVE).isEnabled());
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String tiles(GridView grid) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            // the ad's tile has no title
            String title = ((BookmarkEntry) grid.getItemAtPosition(i)).title;
            // Each title gets a leading space and the result is trimmed, giving space-separated
            // titles.
            text.append(title == null ? "" : " " + title);
        }
        return text.toString().trim();
    }

    private static BookmarkActivity fromMenu(Activity browser, int item) {
        shadowOf(browser).clickMenuItem(item);
        // Under Robolectric the menu item only records the started intent, so start builds the
        // screen from it.
        return start(shadowOf(browser).getNextStartedActivity());
    }

    private static BookmarkActivity start(Intent intent) {
        // Fails at once if the browser started anything other than BookmarkActivity.
        assertEquals(BookmarkActivity.class.getName(), intent.getComponent().getClassName());
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static ExpandableListView list(BookmarkActivity screen) {
        return screen.findViewById(R.id.bookmark_list);
    }

    /** The rows shown, children marked with "-". */
    private static String rows(BookmarkActivity screen) {
        ExpandableListView list = list(screen);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // getExpandableListPosition turns a flat row into a packed position, and its type
            // tells group rows from child rows.
            boolean child = ExpandableListView.getPackedPositionType(list.getExpandableListPosition(i))
                    == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
            text.append(i > 0 ? " " : "").append(child ? "-" : "").append(((BookmarkItem) list.getItemAtPosition(i)).title);
        }
        return text.toString();
    }

    /** Waits for the screen to show the expected text, running the main thread's work meanwhile. */
    private static void awaitShown(String expected, Callable<String> shown) throws Exception {
        // Each poll idles the main looper so that results posted by background work are shown. The
        // final assertEquals reports the expected and actual text.
        DataTestState.await(() -> {
            ShadowLooper.idleMainLooper();
            return expected.equals(shown.call());
        });
        assertEquals(expected, shown.call());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the dialog has no message view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps an entry of the file list shown last. */
    private static void choose(String name) {
        ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < files.getCount(); i++) {
            // The entries are file names. The first equal one is tapped, and any later duplicates
            // are ignored.
            if (files.getItemAtPosition(i).equals(name)) {
                files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Long-presses a row; returns the dialog it shows, if any. */
    private static AlertDialog longPress(BookmarkActivity screen, int row) {
        ExpandableListView list = list(screen);
        // The listener is called directly with a new view from the adapter, using the row as both
        // position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a row; returns the intent the screen started. */
    private static Intent tap(BookmarkActivity screen, int row) {
        ExpandableListView list = list(screen);
        // Unlike longPress, the id passed here is the list's own item id for the row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        // Robolectric returns null here if the tap started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }
}

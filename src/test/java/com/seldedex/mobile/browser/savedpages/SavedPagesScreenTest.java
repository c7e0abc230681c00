/*
 * Drives the saved-pages screen end to end under Robolectric. setUp starts MainActivity and takes
 * the SavedPagesRepository. save inserts rows straight into the saved_pages table with a real
 * empty file, so deletions can be checked on disk. The screen is reached from the browser menu,
 * the start-page tile or the incognito menu. The helpers lay out the RecyclerView, pick popup
 * entries and answer dialogs. Repository work ends off the main thread, so await polls through
 * DataTestState and then idles the looper to let the list redraw.
 */
package com.seldedex.mobile.browser.savedpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldedex.android.support.SupportTestState;
import com.seldedex.mobile.browser.DataTestState;
import com.seldedex.mobile.browser.HistoryDatabaseHelper;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.multilaser.R;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SavedPagesScreenTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private ActivityController<MainActivity> browser;
    private SavedPagesRepository store;

    @Before
    public void setUp() throws Exception {
        SupportTestState.standIn();
        SupportTestState.newProcess();
        DataTestState.newProcess();
        browser = Robolectric.buildActivity(MainActivity.class).setup();
        store = SavedPagesRepository.getInstance(browser.get());
    }

    /** A saved page with its file, saved ageDays ago. */
    private File save(String title, long ageDays, int state) throws Exception {
        // An empty file is enough, because the tests only check that removal deletes it.
        File file = new File(browser.get().getFilesDir(), title + ".mht");
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put("url", "http://" + title + ".example/");
        values.put("domain", title + ".example");
        values.put("title", title);
        values.put("file_path", file.getPath());
        // A page saved ageDays ago. For example, 20 days gives now − 1,728,000,000 ms.
        values.put("timestamp", System.currentTimeMillis() - ageDays * DAY);
        values.put("state", state);
        HistoryDatabaseHelper.getInstance(browser.get()).getWritableDatabase().insert("saved_pages", null, values);
        return file;
    }

    private static SavedPagesActivity start(Intent intent) {
        // setup runs the activity through create, start and resume, and the idle lets the list's
        // first load reach the adapter.
        SavedPagesActivity screen = Robolectric.buildActivity(SavedPagesActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static void idle() {
        // Runs the main-looper tasks that are due within one second of simulated time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A view of the list's row at position, the list laid out tall enough for every row. */
    private static View row(SavedPagesActivity screen, int position, int id) {
        RecyclerView list = screen.pagesList;
        // Measuring and laying out at 480×2000 each time binds a holder for every row. Without a
        // bound holder, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(SavedPagesActivity screen, int position, int id) {
        return ((TextView) row(screen, position, id)).getText().toString();
    }

    /** Opens the row's popup and picks its visible item at index. */
    private static void popup(SavedPagesActivity screen, int position, int index) {
        row(screen, position, R.id.saved_page_options).performClick();
        // The popup's content is a ListView whose three items are used as 0 mark read, 1 share and
        // 2 remove.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, items.getCount());
        items.performItemClick(null, index, 0);
    }

    /** Answers the dialog shown last; its listener runs from the main looper. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The click only posts the dialog's work, so the looper is idled for the listener to run.
        idle();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        DataTestState.await(done);
        idle();
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly. Returns null when none
     * does.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Non-group views skip the loop because of the instanceof check in its condition.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPageIsListedOpenedMarkedReadAndRemoved() throws Exception {
        // Ages 0, 2, 20 and 60 days put one page in each section. Headers fall at positions 0, 2,
        // 4 and 6, with a page under each.
        File today = save("today", 0, SavedPage.STATE_UNREAD);
        save("week", 2, SavedPage.STATE_UNREAD);
        save("month", 20, SavedPage.STATE_UNREAD);
        save("old", 60, SavedPage.STATE_UNREAD);
        shadowOf(browser.get()).clickMenuItem(R.id.action_view_savedpages);
        Intent intent = shadowOf(browser.get()).getNextStartedActivity();
        // The browser is paused and stopped as it would be when the saved-pages screen covers it.
        browser.pause().stop();
        SavedPagesActivity screen = start(intent);

        assertEquals("Today", text(screen, 0, R.id.section_title));
        assertEquals("today", text(screen, 1, R.id.saved_page_title));
        assertEquals("Earlier this week", text(screen, 2, R.id.section_title));
        assertEquals("Earlier this month", text(screen, 4, R.id.section_title));
        assertEquals("Older", text(screen, 6, R.id.section_title));
        assertEquals("old.example", text(screen, 7, R.id.saved_page_domain));

        // a tap opens the page's file in the browser and marks it read
        row(screen, 1, R.id.saved_page_item).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Pages are listed newest first, so index 0 is "today".
        await(() -> store.getAllPages().get(0).state == SavedPage.STATE_READ);
        // Read rows are drawn dimmed at alpha 0.54.
        assertEquals(0.54f, row(screen, 1, R.id.saved_page_title).getAlpha(), 0.001);
        browser.newIntent(open).restart().resume();
        idle();
        TabStack tabs = TabManager.getInstance().getTabs(false);
        assertEquals("file://" + today.getPath(), shadowOf(tabs.get(tabs.selectedIndex).webView).getLastLoadedUrl());

        // the row's popup removes it, once confirmed
        popup(screen, 1, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> store.getAllPages().size() == 3);
        assertFalse(today.exists());
        // With "today" gone its section header goes too, so the week header moves to position 0.
        assertEquals("Earlier this week", text(screen, 0, R.id.section_title));

        shadowOf(screen).clickMenuItem(R.id.action_remove_all);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> store.getAllPages().isEmpty());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
    }

    @Test
    public void theTileListsPagesRemovingReadOnesKeepsTheUnreadAndIncognitoOpensThemThere() throws Exception {
        File read = save("read", 1, SavedPage.STATE_READ);
        save("unread", 0, SavedPage.STATE_UNREAD);

        // the start page's saved-pages tile
        GridView grid = (GridView) browser.get().findViewById(R.id.sd_list_grid);
        // Each cell is built with getView so the one labelled "Saved pages" can be found and
        // clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (withText(cell, "Saved pages") != null) {
                grid.performItemClick(cell, i, i);
            }
        }
        SavedPagesActivity screen = start(shadowOf(browser.get()).getNextStartedActivity());

        shadowOf(screen).clickMenuItem(R.id.action_remove_all_read);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Only the read page and its file are removed. The unread page stays under its header at
        // position 1.
        await(() -> store.getAllPages().size() == 1);
        assertFalse(read.exists());
        assertEquals("unread", text(screen, 1, R.id.saved_page_title));

        // popup: remove but cancel, share, mark as read
        popup(screen, 1, 2);
        // Cancelling leaves the page in place, as the size check below confirms.
        answer(DialogInterface.BUTTON_NEGATIVE);
        popup(screen, 1, 1);
        // Sharing starts a chooser, whose EXTRA_INTENT holds the share intent with the page URL as
        // text.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://unread.example/", share.getStringExtra(Intent.EXTRA_TEXT));
        popup(screen, 1, 0);
        await(() -> store.getAllPages().get(0).state == SavedPage.STATE_READ);
        assertEquals(1, store.getAllPages().size());

        // from the incognito screen's menu, a page opens in incognito
        IncognitoActivity incognito = Robolectric.buildActivity(IncognitoActivity.class).setup().get();
        shadowOf(incognito).clickMenuItem(R.id.action_view_savedpages);
        screen = start(shadowOf(incognito).getNextStartedActivity());
        row(screen, 1, R.id.saved_page_item).performClick();
        assertEquals(IncognitoActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

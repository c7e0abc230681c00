/*
 * Robolectric tests of the manage-cards screen opened from the browser's overflow menu. Each test
 * starts a new app process from the asset config, builds the browser, and then opens the screen
 * with open(), which takes the started intent and moves the browser to the background. The test
 * changes the list by dragging rows or tapping their names, closes the screen, and checks three
 * results: the order stored in BrowserPreferences, the start page's card views once the browser is
 * restarted, and the SpeedDialSettings tracking events the server recorded. After every step the
 * helpers run the main looper, so posted UI work has finished before an assertion.
 */
package com.seldedex.mobile.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.seldedex.mobile.browser.AppStart;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ManageCardsScreenTest {
    private StandInServer server;
    private ActivityController<MainActivity> browser;

    /**
     * Runs the main looper's tasks that fall due within the next second, so layout, adapter
     * updates and the start-page rebuild have run before the test reads the views.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static CheckedTextView name(RecyclerView list, int position) {
        // Works only for rows the RecyclerView has laid out; findViewHolderForAdapterPosition
        // gives null for a row with no holder, and reading nameView then throws
        // NullPointerException.
        return ((ManageCardsActivity.CardAdapter.CardViewHolder) list.findViewHolderForAdapterPosition(position)).nameView;
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are both now, and x stays at 24 while only y changes, so a
        // series of these events drags straight up; the event is recycled after dispatch because
        // obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 24, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Drags the row at position by its handle, one row up per step. */
    private static void dragUp(RecyclerView list, int position, int rows) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The drag starts at the row's vertical middle; getTop is relative to the RecyclerView,
        // which is the view the events are dispatched to.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, y);
        // Moves go up in quarter-row steps. For rows = 1 the loop sends five moves, at 0.25, 0.5,
        // 0.75, 1.0 and 1.25 row heights above the start, and the release below is sent at that
        // same 1.25, a quarter row beyond the exact distance.
        for (int i = 1; i <= rows * 4 + 1; i++) {
            touch(list, MotionEvent.ACTION_MOVE, y - i * row.getHeight() / 4f);
        }
        touch(list, MotionEvent.ACTION_UP, y - (rows + 0.25f) * row.getHeight());
    }

    /** The start page's cards, by class, top to bottom. */
    private static List<String> startPage(MainActivity browser) {
        // The cards are compared by the simple names of their view classes in child order, so a
        // test checks which card types are shown and where, not their content.
        ViewGroup cards = (ViewGroup) browser.findViewById(R.id.speed_dial_components_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            names.add(cards.getChildAt(i).getClass().getSimpleName());
        }
        return names;
    }

    /** Opens the screen from the browser's overflow menu; the browser goes to the background. */
    private ActivityController<ManageCardsActivity> open() {
        shadowOf(browser.get()).clickMenuItem(R.id.action_manage_cards);
        ActivityController<ManageCardsActivity> controller = Robolectric.buildActivity(ManageCardsActivity.class,
                shadowOf(browser.get()).getNextStartedActivity());
        // The browser is paused and stopped before the screen is set up, in the order the
        // lifecycle runs when a new activity covers it; tests call browser.restart() before
        // opening the screen again.
        browser.pause().stop();
        controller.setup();
        idle();
        return controller;
    }

    private static RecyclerView list(ActivityController<ManageCardsActivity> controller) {
        return (RecyclerView) controller.get().findViewById(R.id.manage_cards_recycler_view);
    }

    /** The SpeedDialSettings events received, waiting up to 2 s for one. */
    private List<String> settingsEvents(long wait) throws Exception {
        List<String> sets = new ArrayList<>();
        // Polls every 25 ms for at most wait / 25 rounds (wait is in milliseconds): 5000 allows up
        // to 200 polls and 500 up to 20. The loop stops after the first round that finds any
        // event, and that round rescans every event received so far, so a duplicate event gives a
        // list longer than one.
        for (long i = 0; i < wait / 25 && sets.isEmpty(); i++) {
            Thread.sleep(25);
            for (Map<String, String> event : server.events()) {
                if ("SpeedDialSettings".equals(event.get("event"))) {
                    sets.add(event.get("set"));
                }
            }
        }
        return sets;
    }

    @Before
    public void setUp() throws Exception {
        AppStart.newProcess(AppStart.assetConfig());
        server = AppStart.server;
        browser = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    @Test
    public void cardsReorderedAndTurnedOffAreStoredAndTheStartPageFollows() throws Exception {
        ActivityController<ManageCardsActivity> controller = open();
        RecyclerView list = list(controller);

        // the config's cards in their saved order but the hidden one; the read-only one fixed on
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Search box", name(list, 0).getText().toString());
        assertFalse(name(list, 0).isEnabled());
        assertTrue(name(list, 0).isChecked());
        assertEquals("Sponsored", name(list, 3).getText().toString());

        // Moves the row at position 2 up to position 1. The stored order below expects recent
        // before bookmark, so the list had bookmark at position 1 before the drag.
        dragUp(list, 2, 1);
        name(list, 3).performClick();
        assertFalse(name(list, 3).isChecked());
        // the user leaves, comes back and leaves again: the list and the order stay the same
        controller.pause().resume();
        // A pause and resume must neither reload nor duplicate the rows, so the count stays at 4.
        assertEquals(4, list.getAdapter().getItemCount());
        controller.pause().stop().destroy();

        // The stored order has five entries although the list showed four: partnericon, the card
        // left out of the list, stays at the end of the order.
        assertEquals(Arrays.asList("searchbox", "recent", "bookmark", "ad", "partnericon"),
                BrowserPreferences.getInstance(browser.get()).getCardOrder("speedDial"));
        browser.restart().resume();
        idle();
        // The start page loses the ad card, which was turned off, but still shows PartnerIconView.
        assertEquals(Arrays.asList("SearchCardView", "RecentsCard", "BookmarkListCard", "PartnerIconView"),
                startPage(browser.get()));

        // The reported set names only searchbox, recent and bookmark, leaving out both the
        // turned-off ad and partnericon; the whole string, spacing included, must match.
        assertEquals("{ \"cards\" : [\"searchbox\", \"recent\", \"bookmark\"] }", settingsEvents(5000).get(0));
    }

    @Test
    public void aLaterVisitListsTheSavedOrderAndOnlyAChangeIsStoredAndReported() throws Exception {
        // The order and the ad's off state are saved before the screen opens, so the screen must
        // list the saved order rather than the config's order.
        BrowserPreferences prefs = BrowserPreferences.getInstance(browser.get());
        prefs.setCardOrder("speedDial", Arrays.asList("ad", "partnericon", "recent", "searchbox", "bookmark"));
        prefs.setCardEnabled("ad", false);

        ActivityController<ManageCardsActivity> controller = open();
        RecyclerView list = list(controller);
        assertEquals("Sponsored", name(list, 0).getText().toString());
        assertFalse(name(list, 0).isChecked());
        assertEquals("Recent sites", name(list, 1).getText().toString());
        controller.pause().stop().destroy();
        // Opening and closing the screen without a change must leave the change flag unset.
        assertFalse(prefs.sharedPreferences.getBoolean("speedDialcardOrderedChanged", false));
        // The short wait only limits the time spent checking that no event arrives.
        assertTrue(settingsEvents(500).isEmpty());

        // turned on again: the start page rebuilds in the saved order
        browser.restart().resume();
        controller = open();
        // Tapping row 0 turns the ad back on; this change alone must be stored and reported.
        name(list(controller), 0).performClick();
        controller.pause().stop().destroy();
        browser.restart().resume();
        idle();
        // The rebuilt start page follows the saved order exactly, with the ad card back in first
        // place.
        assertEquals(Arrays.asList("SpeedDialAdCard", "PartnerIconView", "RecentsCard", "SearchCardView", "BookmarkListCard"),
                startPage(browser.get()));
        List<String> sets = settingsEvents(5000);
        // Exactly one event is expected, because the earlier visit without a change sent none.
        assertEquals(1, sets.size());
        // The actual string is passed as the failure message, so a mismatch shows the full set.
        assertTrue(sets.get(0), sets.get(0).startsWith("{ \"cards\" : [\"ad\", "));
    }
}

/*
 * Resets the data layer between Robolectric tests and waits on work done by other threads.
 * newProcess first closes any open HistoryDatabaseHelper, then clears the static "instance" field
 * of each listed class, so the next getInstance call in a test builds a fresh object. await polls
 * a condition so that a test can wait for background writes before it asserts.
 */
package com.seldedex.mobile.browser;

import com.seldedex.mobile.browser.bookmarks.BookmarkManager;
import com.seldedex.mobile.browser.bookmarks.BookmarkStore;
import com.seldedex.mobile.browser.cards.InterstitialCache;
import com.seldedex.mobile.browser.model.HistoryManager;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.rss.RSSDAO;
import com.seldedex.mobile.browser.rss.RSSFeedManager;
import com.seldedex.mobile.browser.savedpages.SavedPagesRepository;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper: the data layer keeps its singletons in static fields, which outlive one Robolectric
 * test; each test starts them as a new process would.
 */
public final class DataTestState {

    public static void newProcess() throws Exception {
        Field helper = HistoryDatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // The old helper is closed while it can still be reached; once the field below is nulled,
        // nothing refers to it.
        if (helper.get(null) != null) {
            ((HistoryDatabaseHelper) helper.get(null)).close();
        }
        // Each listed class must declare a static field named exactly "instance", or
        // getDeclaredField throws NoSuchFieldException and the reset stops part way.
        for (Class<?> type : new Class<?>[]{HistoryDatabaseHelper.class, HistoryManager.class,
                BookmarkStore.class, BookmarkManager.class, SavedPagesRepository.class, InterstitialCache.class,
                RSSDAO.class, RSSFeedManager.class, BrowserPreferences.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Waits up to 5 s for work on another thread. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each sleep, so a true result returns at once. 200 polls
        // of 25 ms make the 5 s limit. On timeout it returns quietly and the caller's next
        // assertion reports the failure.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
        }
    }
}

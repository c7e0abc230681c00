/*
 * Checks what the URL bar offers while text is typed, and its mic. start points suggestUrl at the
 * local server, seeds server words, one bookmark and one history visit, then launches
 * MainActivity. type clears the bar and appends the text one key at a time. It waits until the
 * adapter has entries, then reads their titles, and settle first lets the bookmark load finish.
 * The mic test registers a speech recognition service, then drives the permission and the
 * recognizer results through Robolectric's shadows.
 */
package com.seldedex.mobile.browser;

import static com.seldedex.mobile.browser.AppStart.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.content.pm.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.speech.*;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.*;

import com.seldedex.mobile.browser.bookmarks.Bookmark;
import com.seldedex.mobile.browser.bookmarks.BookmarkStore;
import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.model.HistoryManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

/** The URL bar's suggestions (bookmarks, history and the suggestion stand-in) and its mic. */
@RunWith(RobolectricTestRunner.class)
public class UrlBarTest {
    /**
     * Prefix of the search the browser loads for a picked word or a voice result. The query is
     * appended URL-encoded, so "weather today" becomes weather+today.
     */
    private static final String SEARCH = "http://www.mysearch.com/web?mgct=ds&q=";
    private MainActivity browser;

    private void start(JSONObject config) throws Exception {
        // The port is read from the system property standin.port and matches the /suggest path
        // registered below.
        config.put("suggestUrl", "https://localhost:" + Integer.getInteger("standin.port") + "/suggest?q=");
        AppStart.newProcess(config);
        AppStart.server.addSuggestions("/suggest", Arrays.asList("news", "Newton", "weather", "newsletter", "new york", "café"));
        BookmarkStore.getInstance(app).addBookmarkItem(new Bookmark("News daily", "http://daily.example/"), false);
        HistoryManager.getInstance(app).recordVisit("Old news", "http://old.example/");
        browser = AppStart.launch();
    }

    /** Lets the app's background work (bookmark loading, broadcasts) finish. */
    private static void settle() throws Exception {
        // Ten rounds of idling with 20 ms sleeps, about 200 ms in all, give background threads
        // time to post their results to the main looper.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Types the text key by key into the URL bar; the titles the bar then offers. */
    private List<String> type(String text) throws Exception {
        settle();
        AutoCompleteTextView bar = browser.urlBar;
        bar.requestFocus();
        bar.setText("");
        for (char key : text.toCharArray()) {
            // Appending one char at a time, instead of setting the whole string, fires one text
            // change per key, as typing does.
            bar.getText().append(key);
        }
        // AutoCompleteTextView filters on a worker thread, so the adapter fills only after some
        // main looper idling.
        DataTestState.await(() -> {
            ShadowLooper.idleMainLooper();
            return bar.getAdapter().getCount() > 0;
        });
        List<String> offered = new ArrayList<>();
        for (int n = 0; n < bar.getAdapter().getCount(); n++) {
            // Every entry is a BookmarkEntry, whether it comes from a bookmark, the history or the
            // server.
            offered.add(((BookmarkEntry) bar.getAdapter().getItem(n)).title);
        }
        return offered;
    }

    @Test
    public void bookmarksHistoryAndServerWordsAreOfferedAndAPickLoads() throws Exception {
        start(AppStart.assetConfig());
        // The order is bookmark, then history, then server words.
        assertEquals("[News daily, Old news, news, Newton, newsletter]", type("new").toString());

        // the bar opens its list itself only in a visible window, which Robolectric's is not
        browser.urlBar.showDropDown();
        ShadowLooper.idleMainLooper();
        // mPopup is AutoCompleteTextView's private ListPopupWindow. It is read by reflection to
        // reach the list that shows the entries.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(browser.urlBar)).getListView();
        // Row 3 is Newton in the list asserted above, so the pick loads a search for that word.
        list.performItemClick(list.getChildAt(3), 3, 0);
        assertEquals(SEARCH + "Newton", shadowOf(browser.currentTab.webView).getLastLoadedUrl());
    }

    @Test
    public void newBookmarksAreOfferedOnceTheStoreAnnouncesThem() throws Exception {
        start(AppStart.assetConfig());
        // This bookmark is added after launch, so the bar offers it only once the update broadcast
        // below has been sent.
        BookmarkStore.getInstance(app).addBookmarkItem(new Bookmark("Weather now", "http://sky.example/"), false);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
        assertEquals("[Weather now, weather]", type("wea").toString());
    }

    @Test
    public void serverWordsWithoutTheSearchCardNeedTheNetworkAndKeepNonLatinText() throws Exception {
        JSONObject config = AppStart.assetConfig();
        config.getJSONObject("components").getJSONArray("speedDial").remove(0);
        start(config);
        // The é is written as an escape, so the query stays non-ASCII whatever the source
        // encoding. Only café from the server matches.
        assertEquals("[café]", type("caf\u00e9").toString());

        // A null active network is how "no connection" looks through ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The request count taken before and checked after proves that nothing was sent while
        // offline. Only the history entry is offered.
        int requests = AppStart.server.requests().size();
        assertEquals("[Old news]", type("old").toString());
        assertEquals(requests, AppStart.server.requests().size());
    }

    /** Taps the mic at the right end of the URL bar. */
    private void tapMic() {
        // A down and an up at the same point make a tap. The x is two pixels inside the right
        // edge, where the mic sits, and the y is 10.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            browser.urlBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, browser.urlBar.getWidth() - 2, 10, 0));
        }
    }

    @Test
    public void voiceSearchAsksToRecordThenSearchesTheBestMatch() throws Exception {
        AppStart.newProcess(AppStart.assetConfig());
        // The service registered for RecognitionService.SERVICE_INTERFACE makes the package
        // manager report a speech recognizer.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.speech";
        recognizer.serviceInfo.name = "Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        browser = AppStart.launch();

        tapMic();
        // The first tap only asks for the permission, and no recognizer has been created yet.
        assertEquals(1, shadowOf(browser).getLastRequestedPermission().requestCode);
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        shadowOf(app).grantPermissions(audio);
        // 0 is PackageManager.PERMISSION_GRANTED, and the permission result is delivered to the
        // activity directly.
        browser.onRequestPermissionsResult(1, audio, new int[]{0});

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("weather today", "whether")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // Only the first result is searched, with its space encoded as +. The listening dialog is
        // closed afterwards.
        assertEquals(SEARCH + "weather+today", shadowOf(browser.currentTab.webView).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // once allowed, the mic listens at once
        tapMic();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent().getAction());
    }
}

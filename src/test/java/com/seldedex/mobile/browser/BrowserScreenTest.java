/*
 * End-to-end Robolectric tests of MainActivity as a user drives it. Each test starts from
 * AppStart.newProcess with the shipped config; some change it and start again. The screen is
 * opened by the launcher or an intent and acted on through views, menu items, dialogs and WebView
 * client callbacks. Checks cover loaded URLs, tab counts, preferences, toasts, the history
 * database and events that reach StandInServer. PageWebView records the WebView calls that
 * Robolectric's shadow ignores into a static list cleared in setUp, and tearDown joins threads the
 * test started so that their writes do not reach the next test.
 */
package com.seldedex.mobile.browser;

import static com.seldedex.mobile.browser.AppStart.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.model.HistoryManager;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The browser screen's jobs as a user runs them, from MainActivity. The WebView is Robolectric's
 * (it loads nothing), with PageWebView answering what the platform's would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserScreenTest.PageWebView.class)
public class BrowserScreenTest {
    /**
     * The trailing slash matches the form the loaded URL takes, so assertEquals can compare the
     * two directly.
     */
    private static final String A = "http://a.example/";
    private StandInServer server;
    private Application app;

    /** What the page was asked to do besides loading; saves a web archive and answers link requests. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow instances itself; one list collects the
         * calls of every WebView in a test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation protected void findAllAsync(String text) { calls.add("find " + text); }
        @Implementation protected void findNext(boolean forward) { calls.add("next " + forward); }
        @Implementation protected void clearMatches() { calls.add("clear"); }
        @Implementation protected void stopLoading() { calls.add("stop"); }

        @Implementation
        protected void saveWebArchive(String name, boolean autoname, ValueCallback<String> callback) throws Exception {
            // The name is used as a file path and the same name is passed back, so the saved-pages
            // row points at a real file whose content names the page.
            try (FileOutputStream out = new FileOutputStream(name)) {
                out.write(("archive of " + getLastLoadedUrl()).getBytes("UTF-8"));
            }
            callback.onReceiveValue(name);
        }

        @Implementation
        protected void requestFocusNodeHref(Message message) {
            // Only an anchor hit puts its url into the message; the message is sent either way, so
            // the handler waiting for it always gets a reply.
            WebView.HitTestResult hit = getHitTestResult();
            if (hit.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                message.getData().putString("url", hit.getExtra());
            }
            message.sendToTarget();
        }
    }

    private Set<Thread> threads;

    @Before
    public void setUp() throws Exception {
        // Snapshot of the threads alive before the test, so tearDown can tell which ones the test
        // started.
        threads = Thread.getAllStackTraces().keySet();
        PageWebView.calls.clear();
        AppStart.newProcess(AppStart.assetConfig());
        server = AppStart.server;
        app = AppStart.app;
    }

    /** The threads the app started (bookmark loads, history writes) end before the next test. */
    @After
    public void tearDown() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default name prefix that Java gives unnamed threads are
            // joined, each for at most 5 seconds.
            if (!threads.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
    }

    private static MainActivity start(Intent intent) {
        return AppStart.start(MainActivity.class, intent);
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * This is the last URL passed to loadUrl on the shadow, so a reload does not change it.
     */
    private static String loaded(LightningView tab) {
        return shadowOf(tab.webView).getLastLoadedUrl();
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String tabCount(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.browser_action_tab_count)).getText().toString();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idleMainLooper();
    }

    @Test
    public void savedTabsComeBackOnTheNextStart() throws Exception {
        // createTab with false leaves the A tab in front. The screen is then paused, stopped and
        // destroyed as on a real exit, and the next process is expected to restore both tabs with
        // A in front.
        start(view(A)).createTab("http://b.example/", false, null);
        AppStart.screen.pause().stop().destroy();

        AppStart.newProcess(AppStart.assetConfig());
        MainActivity activity = AppStart.launch();
        assertEquals("2", tabCount(activity));
        assertEquals(A, loaded(activity.currentTab));
        assertEquals("http://b.example/", loaded(activity.tabManager.get(1)));
    }

    @Test
    public void sessionEntriesKeepTheirIdsAndWithoutASavedIndexTheLastIsInFront() throws Exception {
        // The session holds entries joined by this separator, each a tab id, a space and a URL.
        // The second entry's URL contains a space, and the test expects that entry to be dropped.
        // Two tabs remain, their ids kept, and the last entry is shown because no index was saved.
        String separator = "|$|SEPARATOR|$|";
        BrowserPreferences.getInstance(app).putString("memory",
                "t1 http://a.example/" + separator + "t2 http://b.example/a b" + separator + "t3 http://c.example/");
        MainActivity activity = AppStart.launch();
        assertEquals("2", tabCount(activity));
        assertEquals("t1", activity.tabManager.get(0).tabId);
        assertEquals("t3", activity.currentTab.tabId);
        assertEquals("http://c.example/", loaded(activity.currentTab));
    }

    @Test
    public void aTabOpenedByAnotherAppClosesWithoutAsking() throws Exception {
        // A view intent counts as an open from another app, so Back on its only tab is expected to
        // finish at once, without the second press that a launcher start needs later.
        MainActivity activity = start(view(A));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void requireConsent() throws Exception {
        // consentRequired is added to the asset config and the process restarted, so the gate
        // shows on the next launch.
        AppStart.newProcess(AppStart.assetConfig().put("consentRequired", true));
    }

    @Test
    public void consentGateShowsTheDocumentsAndAcceptOpensTheBrowser() throws Exception {
        requireConsent();
        MainActivity activity = AppStart.launch();
        View page = activity.findViewById(R.id.consent_page_layout);
        assertEquals(View.VISIBLE, page.getVisibility());

        TextView notice = (TextView) activity.findViewById(R.id.consent_page_noticemsg);
        Spanned text = (Spanned) notice.getText();
        // Each pair is a link's text in the notice and the document it must open. The span under
        // the first character of that text is clicked, and Back is then expected to close the
        // document but not the activity.
        for (String[] link : new String[][]{{activity.getString(R.string.consent_EULA), "browser-eula.html"},
                {activity.getString(R.string.consent_PP), "browser-pp.html"}}) {
            int at = text.toString().indexOf(link[0]);
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(notice);
            String url = shadowOf(activity.consentWebView).getLastLoadedUrl();
            assertTrue(url, url.endsWith(link[1]));
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
        }

        click(activity, R.id.btn_consent_accept);
        assertEquals(View.GONE, page.getVisibility());
        assertTrue(BrowserPreferences.getInstance(app).isConsentAccepted());
        // The consent event is sent asynchronously, so the list is polled first; the assertion
        // message prints every event if it never came.
        DataTestState.await(() -> server.events().toString().contains("event=USER_CONSENT"));
        assertTrue(server.events().toString(), server.events().toString().contains("event=USER_CONSENT"));
    }

    @Test
    public void declinedConsentClosesTheBrowser() throws Exception {
        requireConsent();
        MainActivity activity = AppStart.launch();
        click(activity, R.id.btn_consent_decline);
        assertTrue(activity.isFinishing());
        assertFalse(BrowserPreferences.getInstance(app).isConsentAccepted());
    }

    @Test
    public void typedAddressLoadsOnce() throws Exception {
        // Set before launch so the screen is built in touch mode, as on a phone.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        MainActivity activity = AppStart.launch();
        activity.urlBar.requestFocus();
        activity.urlBar.setText("example.com/news");
        // Both Enter events are sent; a single typedURLNavCount of 1 shows the pair navigates
        // once. The bare host is expected to gain an http scheme.
        activity.urlBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.urlBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.com/news", loaded(activity.currentTab));
        assertEquals("1", UsageTracker.getInstance().sessionValues.get("typedURLNavCount"));

        // a tap on the page takes the focus: the bar narrows again and the tab count shows beside it
        click(activity, R.id.focus_click_layout);
        assertFalse(activity.urlBar.hasFocus());
        // Lets a second pass, so that the bar's width change has finished before the positions are
        // read.
        idleMainLooper(1, TimeUnit.SECONDS);
        View bar = activity.findViewById(R.id.omnibar_search_card);
        View count = activity.findViewById(R.id.browser_action_tab_count);
        int[] barAt = new int[2];
        int[] countAt = new int[2];
        bar.getLocationInWindow(barAt);
        count.getLocationInWindow(countAt);
        // The count must sit wholly to the right of the bar and end inside the window's width.
        assertTrue(countAt[0] >= barAt[0] + bar.getWidth());
        assertTrue(countAt[0] + count.getWidth() <= activity.getWindow().getDecorView().getWidth());
    }

    @Test
    public void addressesAndSearchesAreToldApartAndSearchWithTheChosenEngine() throws Exception {
        MainActivity activity = AppStart.launch();
        String[][] cases = {{"www.example.com", "http://www.example.com"}, {"ftp.example.com", "ftp://ftp.example.com"},
                {"10.0.0.1", "http://10.0.0.1"}, {"https://example.com/a", "https://example.com/a"},
                {"news", "http://www.mysearch.com/web?mgct=ds&q=news"},
                {"example.com/a b", "http://www.mysearch.com/web?mgct=ds&q=example.com%2Fa+b"}};
        for (String[] typed : cases) {
            activity.loadUrl(typed[0], 0);
            assertEquals(typed[1], loaded(activity.currentTab));
        }
        String[] engines = {"https://www.google.com/search?client=browser&ie=UTF-8&oe=UTF-8&q=",
                "http://www.bing.com/search?q=", "http://search.yahoo.com/search?p=",
                "http://www1.search.ask.com/web?q="};
        for (int i = 0; i < engines.length; i++) {
            // The search preference takes values 1 to 4 for the templates in this order, so array
            // index i is stored as i + 1.
            BrowserPreferences.getInstance(app).putInt("search", i + 1);
            activity.loadUrl("weather " + i, 0);
            assertEquals(engines[i] + "weather+" + i, loaded(activity.currentTab));
        }
        // the tab's own page again reloads it
        activity.loadUrl(activity.currentTab.getUrl(), 0);
        assertEquals(1, shadowOf(activity.currentTab.webView).getReloadInvocations());

        // a config without a search URL: the first engine and the start page's searches keep
        // the built-in template
        JSONObject config = AppStart.assetConfig();
        config.remove("searchUrl");
        AppStart.newProcess(config);
        activity = AppStart.launch();
        activity.loadUrl("owls", 0);
        // The search preference is left at 4 by the loop above and survives the restart, so both
        // searches go to the last template, whatever the second argument of loadUrl.
        assertEquals(engines[3] + "owls", loaded(activity.currentTab));
        activity.loadUrl("owls 2", 3);
        assertEquals(engines[3] + "owls+2", loaded(activity.currentTab));
    }

    @Test
    public void intentsOpenPagesAndSearchesAndLocalFilesAreRefused() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "news"));
        // An ACTION_SEARCH start searches with the config's template; its mgct value differs from
        // the one typed searches use above.
        assertEquals("http://www.mysearch.com/web?mgct=dial&q=news", loaded(activity.currentTab));

        deliver(view("file:///sdcard/private.html"));
        assertEquals(activity.getString(R.string.message_blocked_local), ShadowToast.getTextOfLatestToast());
        deliver(view(A));
        assertEquals(A, loaded(activity.currentTab));
        // One tab from the first search plus one from the view intent; the refused file: URI added
        // none.
        assertEquals("2", tabCount(activity));
        deliver(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "heron feathers"));
        assertEquals("http://www.mysearch.com/web?mgct=dial&q=heron+feathers", loaded(activity.currentTab));
        // an intent for a tab position is dropped, its query too
        deliver(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "owls")
                .putExtra("com.seldedex.mobile.browser.intent.extra.TAB_POSITION", 0));
        assertEquals("http://www.mysearch.com/web?mgct=dial&q=heron+feathers", loaded(activity.currentTab));

        deliver(new Intent(Intent.ACTION_ASSIST));
        // The first search, A, "heron feathers" and the assist intent each opened a tab; the file:
        // URI and the tab-position intent opened none, which gives 4.
        assertEquals("4", tabCount(activity));
        assertTrue(activity.urlBar.hasFocus());
    }

    @Test
    public void theAssistGestureStartsWithOneFocusedTab() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_ASSIST));
        assertEquals("1", tabCount(activity));
        assertTrue(activity.urlBar.hasFocus());
    }

    @Test
    public void blockedImagesAddTheirSizeToTheDataSaved() throws Exception {
        BrowserPreferences.getInstance(app).putBoolean("blockImages", true);
        // 2,500,000 bytes are served and 2.5 is expected as the total, so the total is kept in
        // millions of bytes: 2500000 / 1000000 = 2.5.
        server.addFile("/img/a.png", new byte[2500000], "image/png");
        MainActivity activity = start(view(A));
        final WebView page = activity.currentTab.webView;
        WebResourceRequest request = AppStart.imageRequest("https://localhost:" + Integer.getInteger("standin.port") + "/img/a.png");
        // A non-null response means the image is answered by the app instead of loaded. Its size
        // is added in the background, hence the poll before the total is checked.
        assertNotNull(shadowOf(page).getWebViewClient().shouldInterceptRequest(page, request));
        DataTestState.await(() -> BrowserPreferences.getInstance(app).getTotalDataSaved() > 0);
        assertEquals(2.5f, BrowserPreferences.getInstance(app).getTotalDataSaved(), 0.001f);
    }

    /** The menu's New tab, delivered back to the running screen as Android would. */
    private static void newTab(MainActivity activity) {
        // The menu item starts an activity rather than adding the tab itself; deliver hands that
        // intent back to the running screen.
        shadowOf(activity).clickMenuItem(R.id.action_new_tab);
        deliver(shadowOf(activity).getNextStartedActivity());
    }

    /** The frames of the drawer's slide (Robolectric draws none). */
    private static void settleDrawer(MainActivity activity) {
        // 60 frames of 16 ms, about one second. Each frame calls computeScroll to advance the
        // drawer's scroller, since nothing is drawn.
        for (int frame = 0; frame < 60; frame++) {
            activity.drawerLayout.computeScroll();
            idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void tabsOpenSwitchAndCloseAndTheLastAsksFirst() throws Exception {
        MainActivity activity = AppStart.launch();
        LightningView first = activity.currentTab;
        newTab(activity);
        assertEquals("2", tabCount(activity));
        assertTrue(activity.currentTab != first);

        // the drawer lists the tabs; a tap shows one
        click(activity, R.id.browser_action_tab_count);
        settleDrawer(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.END));
        ((RecyclerView) activity.findViewById(R.id.tab_switcher_fragment))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        settleDrawer(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.END));
        assertTrue(activity.currentTab == first);

        // Back on a tab with no history closes it
        click(activity, R.id.browser_action_back);
        assertEquals("1", tabCount(activity));
        assertTrue(activity.currentTab != first);

        // Close all, from the drawer's menu, leaves a new tab
        newTab(activity);
        click(activity, R.id.browser_action_tab_count);
        settleDrawer(activity);
        click(activity, R.id.drawer_overflow_menu);
        // The drawer's overflow menu opens a popup list, and its first item is expected to close
        // all tabs. That again starts an activity which deliver hands back, leaving one new tab.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 0, 0);
        settleDrawer(activity);
        deliver(shadowOf(activity).getNextStartedActivity());
        assertEquals("1", tabCount(activity));

        // the last tab asks first: a second Back within 3 s closes the browser
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idleMainLooper(4, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarButtonsGoBackForwardRefreshStopAndHome() throws Exception {
        MainActivity activity = start(view(A));
        WebView page = activity.currentTab.webView;
        // Two history entries make both back and forward possible; once a page is shown, the
        // first-content frame is expected to be hidden.
        shadowOf(page).pushEntryToHistory(A);
        shadowOf(page).pushEntryToHistory("http://a.example/next");
        click(activity, R.id.browser_action_back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        click(activity, R.id.browser_action_forward);
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        assertEquals(View.GONE, activity.findViewById(R.id.frame_tab_first_content).getVisibility());
        click(activity, R.id.browser_action_refresh);
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // the URL bar's right icon stops a page that is loading
        TextView bar = activity.urlBar;
        // An ACTION_UP at x = width - 1 lands on the bar's right icon while the page still counts
        // as loading, so stopLoading must be the only call recorded.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() - 1, 1, 0));
        assertEquals("[stop]", PageWebView.calls.toString());

        // After a successful load, the start-page button is expected to load about:blank and show
        // the first-content frame again.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        click(activity, R.id.browser_action_startpage);
        assertEquals("about:blank", loaded(activity.currentTab));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_tab_first_content).getVisibility());
    }

    @Test
    public void visitsAreRecordedAndListedOnTheHistoryPage() throws Exception {
        MainActivity activity = start(view(A));
        WebView page = activity.currentTab.webView;
        // The title arrives before the page finishes, and the visit is expected to carry it. The
        // write happens off the main thread, so the history is polled.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Page A");
        shadowOf(page).getWebViewClient().onPageFinished(page, A);
        HistoryManager history = HistoryManager.getInstance(app);
        DataTestState.await(() -> !history.getLastNItems(5, true).isEmpty());
        BookmarkEntry visit = history.getLastNItems(5, true).get(0);
        assertEquals("Page A", visit.title);
        assertEquals(A, visit.url);

        click(activity, R.id.browser_action_history);
        Uri historyPage = Uri.parse(loaded(activity.currentTab));
        assertTrue(historyPage.toString(), historyPage.toString().endsWith("history.html"));
        // The history page is a file the app writes; it is read from the loaded URI's path and
        // must contain the visit's title and URL.
        String html = new String(Files.readAllBytes(Paths.get(historyPage.getPath())), "UTF-8");
        assertTrue(html, html.contains("Page A") && html.contains(A));
    }

    @Test
    public void overflowMenuSharesCopiesAndOpensTheHistory() throws Exception {
        // (its other items are under test with the screens they open, the downloads with PageTest)
        MainActivity activity = start(view(A));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, so the shared text sits in the intent wrapped in
        // EXTRA_INTENT.
        assertEquals(A, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_copy);
        assertEquals(A, clip());
        shadowOf(activity).clickMenuItem(R.id.action_history);
        assertTrue(loaded(activity.currentTab).endsWith("history.html"));
    }

    @Test
    public void findInPageSearchesStepsAndCloses() throws Exception {
        MainActivity activity = start(view(A));
        shadowOf(activity).clickMenuItem(R.id.action_find);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.find_in_page_text)).setText("cat");
        // The positive button starts the search, and the expected calls follow the button order:
        // next, then back, then quit, which maps to findNext(true), findNext(false) and
        // clearMatches.
        AppStart.press(DialogInterface.BUTTON_POSITIVE);
        View bar = activity.findViewById(R.id.search_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        click(activity, R.id.button_next);
        click(activity, R.id.button_back);
        click(activity, R.id.button_quit);
        assertEquals("[find cat, next true, next false, clear]", PageWebView.calls.toString());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void savePageWritesAnArchiveAndASavedPagesRow() throws Exception {
        MainActivity activity = start(view(A));
        shadowOf(activity).clickMenuItem(R.id.action_savepage);
        android.database.sqlite.SQLiteDatabase db = HistoryDatabaseHelper.getInstance(app).getReadableDatabase();
        // Saving completes asynchronously and reports by toast, so each poll idles the main looper
        // to run the toast it posts.
        DataTestState.await(() -> {
            idleMainLooper();
            return app.getString(R.string.save_page_success_msg).equals(ShadowToast.getTextOfLatestToast());
        });
        android.database.Cursor row = db.rawQuery("SELECT url, domain, file_path FROM saved_pages", null);
        assertTrue(row.moveToFirst());
        assertEquals(A, row.getString(0));
        assertEquals("a.example", row.getString(1));
        // The file path ends in .mht and the file holds what PageWebView wrote, which ties the row
        // to saveWebArchive's output; the domain column is the page's host.
        assertTrue(row.getString(2).endsWith(".mht"));
        assertEquals("archive of " + A, new String(Files.readAllBytes(Paths.get(row.getString(2))), "UTF-8"));
        row.close();
    }

    /** Long-presses the page on a link or image and picks a button of the dialog it shows. */
    private static void longPress(MainActivity activity, int type, String target, int button) {
        WebView page = activity.currentTab.webView;
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(type, target));
        // onLongClick must return true, consuming the press; the dialog it shows is then answered
        // through press.
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        idleMainLooper();
        AppStart.press(button);
    }

    @Test
    public void longPressedLinksOpenInANewTabHereOrAreCopied() throws Exception {
        MainActivity activity = start(view(A));
        int anchor = WebView.HitTestResult.SRC_ANCHOR_TYPE;
        LightningView first = activity.currentTab;
        String link = "http://a.example/next";
        // The positive button opens the link in a background tab: the count goes to 2 while the
        // current tab stays, and the snackbar's action switches to the new tab.
        longPress(activity, anchor, link, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", tabCount(activity));
        assertTrue(activity.currentTab == first);
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idleMainLooper();
        assertEquals(link, loaded(activity.currentTab));

        // The negative button is expected to load the link in the current tab, and the neutral
        // button to copy it to the clipboard.
        longPress(activity, anchor, "http://a.example/other", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("http://a.example/other", loaded(activity.currentTab));
        longPress(activity, anchor, link, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(link, clip());
    }
}

/*
 * Drives the start page as a user would, through StartPage. Each test builds the speed-dial cards
 * from the JSON constants or the helpers, starts the app, then taps, scrolls, types and picks
 * dates on the real views. It checks what the cards show, what the current tab loads, what
 * preferences, stores and ad caches hold, and which ad funnel events reached the server. The
 * helpers serve and card build an RSS feed at the server and the card entry that points to it.
 * Feeds must be served before start, and runFeeds called after it, for a card to hold items.
 * adsGrid builds a bookmark grid whose config bookmarks carry ads, and waits until both ads are
 * cached.
 */
package com.seldedex.mobile.browser.cards;

import static com.seldedex.mobile.browser.cards.StartPage.BASE;
import static com.seldedex.mobile.browser.cards.StartPage.tap;
import static com.seldedex.mobile.browser.cards.StartPage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldedex.mobile.browser.DataTestState;
import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.bookmarks.BookmarkStore;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.defaultbrowser.DefaultBrowserResolver;
import com.seldedex.mobile.browser.defaultbrowser.FakeDefaultBrowserActivity;
import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.model.HistoryManager;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.rss.Item;
import com.seldedex.mobile.browser.rss.RSSFeedManager;
import com.seldedex.mobile.browser.savedpages.SavedPagesActivity;
import com.seldedex.mobile.browser.views.TouchImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {
    /**
     * Card entries are written with single quotes, as StartPage.start expects, and joined with
     * commas into the speedDial array.
     */
    static final String SEARCH = "{'name':'searchbox','type':'searchbox'}";
    static final String BOOKMARK = "{'name':'bookmark','type':'bookmark','rowsToDisplay':1}";
    static final String RECENT = "{'name':'recent','type':'recent','layoutType':'list'}";
    /**
     * The same adUnitId, carousel, is the one whose request and impression steps are counted in
     * theAdCardsShowTheirAdsAndLoadThemOnce.
     */
    static final String AD = "{'name':'ad','type':'ad','adUnitId':'carousel','adUnitName':'carouselAd','maxAds':3}";
    static final String GAME = "http://game.example.com/";
    static final String TOOL = "http://tool.example.com/";

    @Test
    public void theStartPageHasItsTabsAndTheEnabledCardsInTheSavedOrder() throws Exception {
        StartPage page = new StartPage().start(SEARCH + "," + BOOKMARK + "," + RECENT, "");
        // a first start keeps the config's order
        assertEquals("[SearchCardView, BookmarkListCard, recentsview]", page.shown());
        // The config's order is also saved to preferences, where Manage cards changes it below.
        assertEquals(Arrays.asList("searchbox", "bookmark", "recent"), page.prefs().getCardOrder("speedDial"));
        // With a network the state title stays gone; offlineTheTabsSaySo checks the opposite.
        assertEquals(View.GONE, page.view(R.id.speed_dial_state_title).getVisibility());
        assertEquals(View.VISIBLE, page.view(R.id.sliding_tabs).getVisibility());

        // Manage cards: a new order, a card off
        page.prefs().setCardEnabled("searchbox", false);
        page.prefs().setCardOrder("speedDial", Arrays.asList("recent", "bookmark", "searchbox"));
        // Without the changed flag set, the saved order on its own is not what the next assertion
        // relies on.
        page.prefs().setCardOrderChanged("speedDial", true);
        // Pausing and resuming is what makes the page rebuild its cards from the preferences.
        page.controller.pause().resume();
        page.settle();
        // The disabled search card is no longer in the container at all, rather than hidden.
        assertEquals("[recentsview, BookmarkListCard]", page.shown());

        // the app wall tab: its page, and a link in it handed to the store
        WebView wall = (WebView) page.view(R.id.suggested_app_web_view);
        WebView helper = (WebView) page.view(R.id.app_click_helper);
        assertEquals(BASE + "/wall.html", shadowOf(wall).getLastLoadedUrl());
        // Calls the wall's WebViewClient as a tapped link would; the link is expected to be loaded
        // into the helper view.
        shadowOf(wall).getWebViewClient().shouldOverrideUrlLoading(wall, BASE + "/go/1");
        assertEquals(BASE + "/go/1", shadowOf(helper).getLastLoadedUrl());
        // The store link from the helper is expected to start an activity with that data, and the
        // tracker's session value counts one click.
        shadowOf(helper).getWebViewClient().shouldOverrideUrlLoading(helper, "market://details?id=org.example.app");
        assertEquals("market://details?id=org.example.app", shadowOf(page.activity).getNextStartedActivity().getDataString());
        assertEquals("1", UsageTracker.getInstance().sessionValues.get("appsAdClickCount"));

        // a default tab past the last tab, or past the one tab left by a malformed entry, is the first
        JSONObject tabs = AppConfig.getInstance().settings.getJsonObject("startPageTabs").put("defaultTabIndex", 1);
        // Index 1 is the second of the two configured tabs, so it is kept as it is.
        assertEquals(1, new TabConfig(page.activity).defaultTabIndex);
        tabs.put("defaultTabIndex", 2);
        assertEquals(0, new TabConfig(page.activity).defaultTabIndex);
        tabs.put("defaultTabIndex", 1).getJSONArray("tabs").put(new JSONObject());
        TabConfig fallback = new TabConfig(page.activity);
        assertEquals("1 0", fallback.tabs.size() + " " + fallback.defaultTabIndex);
    }

    @Test
    public void offlineTheTabsSaySo() throws Exception {
        StartPage page = new StartPage();
        page.offline = true;
        page.start("{'name':'ad','type':'ad','adUnitId':'u','adUnitName':'n','maxAds':1}", "");
        // text needs a root view to search, so the decor view is passed.
        assertEquals(page.app.getString(R.string.no_internet), text(page.activity.getWindow().getDecorView(),
                R.id.speed_dial_state_title));
        assertEquals(View.VISIBLE, page.view(R.id.speed_dial_state_title).getVisibility());
        assertEquals(View.VISIBLE, page.view(R.id.suggested_app_no_internet).getVisibility());
    }

    @Test
    public void theSearchCardSearchesAndExpandsWhileTheOtherCardsWait() throws Exception {
        StartPage page = new StartPage().start(SEARCH + "," + BOOKMARK + "," + AD, "");
        SearchCardView search = page.card(SearchCardView.class);
        ScrollView scroll = (ScrollView) page.view(R.id.speed_dial_view);
        scroll.scrollTo(0, 100);
        // Lets the scroll settle before focusing, so that the expansion below starts from a
        // scrolled page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // focused, it moves up over the toolbar and the tabs, alone on the page
        ViewGroup.MarginLayoutParams screen = (ViewGroup.MarginLayoutParams) page.view(R.id.main_layout).getLayoutParams();
        search.searchBox.requestFocus();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(search.expanded);
        assertTrue(screen.topMargin < 0);
        // While the search card is expanded, the other cards are hidden, hence their lowercase
        // names.
        assertEquals("[SearchCardView, bookmarklistcard, speeddialadcard]", page.shown());
        // Back is sent as a down and an up event before the IME, which is what collapses the card.
        search.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        search.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        page.settle();
        assertFalse(search.expanded);
        // Collapsing restores the layout margins so that they add up to 0 again.
        assertEquals(0, screen.topMargin + screen.bottomMargin);
        assertEquals("[SearchCardView, BookmarkListCard, SpeedDialAdCard]", page.shown());
        // focused after a long press, it stays collapsed and lets Back through
        search.searchBox.performLongClick();
        search.searchBox.requestFocus();
        assertFalse(search.expanded);
        // A false return means Back was not consumed, so it goes on to the rest of the app.
        assertFalse(search.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        search.searchBox.setText("cats");
        search.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The config's searchUrl carries mgct=wid, while the URL loaded from this card carries
        // mgct=dial.
        assertEquals("http://www.mysearch.com/web?mgct=dial&q=cats", page.loaded());

        // The path matches the suggestUrl in the config. The body lists two suggestions, so the
        // adapter is expected to hold 2 rows.
        page.serve("/suggest", "[\"do\",[\"dogs\",\"dove\"]]");
        search.searchBox.setText("do");
        ListAdapter suggestions = search.searchBox.getAdapter();
        // Results come back through background and posted work, so each poll settles before
        // counting.
        DataTestState.await(() -> {
            page.settle();
            return suggestions.getCount() == 2;
        });
        View row = suggestions.getView(1, null, null);
        assertEquals("dove", text(row, R.id.title));
        // The listener is called with a null parent; the row at position 1 is dove.
        search.searchBox.getOnItemClickListener().onItemClick(null, row, 1, 0);
        assertEquals("http://www.mysearch.com/web?mgct=dial&q=dove", page.loaded());
    }

    /** A start page with a bookmark grid over the config's bookmarks, two of them with an ad. */
    private static StartPage adsGrid(String caps) throws Exception {
        // The grid shows an ad on every tap (impressionFreq 1), within the caps the caller passes.
        // Game and Tool name the ads section as their adSource, and News has none.
        StartPage page = new StartPage().start("{'name':'bookmark','type':'bookmark','impressionFreq':1," + caps + "}",
                ",'defaultBookmarks':[{'name':'News','url':'http://www.mysearch.com/web?q=news'},{'name':'Game','url':'"
                + GAME + "','adSource':'ads','pkgId':'org.example.game'},{'name':'Tool','url':'" + TOOL + "',"
                + "'adSource':'ads','pkgId':'org.example.tool'}],'ads':{'adUnitId':'game-unit','adUnitName':'gameAd'}");
        // One cache entry is expected for each of the two bookmarks with an adSource.
        DataTestState.await(() -> InterstitialCache.getInstance(page.app).adCache.size() == 2);
        // shown again, once the config's bookmarks are in
        page.controller.pause().resume();
        page.settle();
        return page;
    }

    @Test
    public void theBookmarkGridOpensItsTilesAndAnAdBeforeOne() throws Exception {
        StartPage page = adsGrid("'rowsToDisplay':1,'optOutThreshold':0,'maxImpressions':5");
        BookmarkListCard grid = page.card(BookmarkListCard.class);
        GridView tiles = grid.gridView;
        // With rowsToDisplay 1 the grid starts collapsed; more expands it and brings up the less
        // button.
        grid.moreButton.performClick();
        page.settle();
        assertEquals(View.VISIBLE, grid.lessButton.getVisibility());
        // Five tiles: News, Game and Tool from the config, plus the saved-pages and add tiles
        // tapped next.
        assertEquals(5, tiles.getChildCount());
        tap(tiles, "about:bookmark/savedPages");
        assertEquals(SavedPagesActivity.class.getName(),
                shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
        tap(tiles, "about:bookmark/add");
        page.settle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.bookmark_title)).setText("Cats");
        ((TextView) add.findViewById(R.id.bookmark_url)).setText("http://cats.example.com/");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new bookmark is stored in the background, so the adapter is polled until it counts a
        // sixth tile.
        DataTestState.await(() -> {
            page.settle();
            return tiles.getAdapter().getCount() == 6;
        });
        assertEquals(6, tiles.getAdapter().getCount());

        tap(tiles, "http://www.mysearch.com/web?q=news");
        // Opening a tile adds the config's ocode as o=P1 and mgct=icon to the URL.
        assertEquals("http://www.mysearch.com/web?q=news&o=P1&mgct=icon", page.loaded());
        tap(tiles, GAME);
        // Tapping Game shows the interstitial, whose app name field shows the ad unit id
        // game-unit.
        assertEquals("game-unit", text(page.view(R.id.app_main_layout), R.id.app_name));
        // Install reacts to a touch release rather than a click, so an ACTION_UP event is sent at
        // 0,0.
        page.view(R.id.app_action_install).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        page.view(R.id.app_action_optout).performClick();
        assertEquals(null, page.view(R.id.app_main_layout));
        InterstitialCache.CachedAd game = InterstitialCache.getInstance(page.app).adCache.get(GAME);
        // Opting out is kept in interstitial_prefs under the ad's own key.
        assertTrue(page.app.getSharedPreferences("interstitial_prefs", 0).getBoolean(game.optOutKey(), false));
        // One click step from the install tap and one opt-out step are each expected exactly once.
        assertEquals(1, page.adSteps("game-unit", "click", 1));
        assertEquals(1, page.adSteps("game-unit", "opt-out", 1));
    }

    @Test
    public void anAdIsShownOnlyWithinItsCaps() throws Exception {
        PackageInfo tool = new PackageInfo();
        tool.packageName = "org.example.tool";
        // Installing Tool's package keeps its ad from showing, which gives the sixth tap its "-".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tool);
        StartPage page = adsGrid("'rowsToDisplay':2,'optOutThreshold':2,'maxImpressions':3");
        InterstitialCache.CachedAd game = InterstitialCache.getInstance(page.app).adCache.get(GAME);
        GridView tiles = page.card(BookmarkListCard.class).gridView;
        List<String> shown = new ArrayList<>();
        for (int n = 0; n < 6; n++) {
            tap(tiles, n < 5 ? GAME : TOOL);
            View optOut = page.view(R.id.app_action_optout);
            // "-" means no interstitial, "ad" one without the opt-out button, and "opt-out" one
            // with it.
            shown.add(optOut == null ? "-" : optOut.getVisibility() == View.VISIBLE ? "opt-out" : "ad");
            if (optOut != null) {
                page.view(R.id.app_action_continue).performClick();
            }
            // the next tap two days later, but for the second
            game.lastTimestamp -= n == 0 ? 0 : TimeUnit.DAYS.toMillis(2);
        }
        // Trace: tap 0 shows the ad. Tap 1 follows right after it and shows nothing. Taps 2 and 3,
        // each two days later, show it again, and the third show has opt-out visible. Tap 4 shows
        // nothing, since maxImpressions 3 is reached. Tap 5 is Tool, whose package is installed.
        assertEquals("[ad, -, ad, opt-out, -, -]", shown.toString());
        assertEquals(3, page.app.getSharedPreferences("interstitial_prefs", 0).getInt(game.showCountKey(), 0));
        // Each of the three shows was left through continue, and each is expected as one skip
        // step.
        assertEquals(3, page.adSteps("game-unit", "skip", 3));
    }

    @Test
    public void recentsOpenAndTheirLongPressBookmarksOrForgetsThem() throws Exception {
        StartPage page = new StartPage();
        // Visits are recorded before start, so the recents card is built over them.
        HistoryManager.getInstance(page.app).recordVisit("Cats", "http://cats.example.com/a");
        HistoryManager.getInstance(page.app).recordVisit("Dogs", "http://dogs.example.com/");
        page.start(RECENT, "");
        GridView recents = page.card(RecentsView.class).gridView;
        // The latest visit comes first, so position 0 is Dogs and position 1 is Cats.
        assertEquals("Dogs", ((BookmarkEntry) recents.getAdapter().getItem(0)).title);

        // The domain bookmark is expected to take the page's scheme and host as both title and
        // URL.
        longPress(recents, 1).findViewById(R.id.add_domain_bookmark).performClick();
        longPress(recents, 1).findViewById(R.id.add_page_bookmark).performClick();
        BookmarkStore store = BookmarkStore.getInstance(page.app);
        DataTestState.await(() -> store.getSortedBookmarkEntries().size() == 2);
        // A TreeSet sorts the pairs, so the check does not depend on the store's order.
        TreeSet<String> bookmarks = new TreeSet<>();
        for (BookmarkEntry entry : store.getSortedBookmarkEntries()) {
            bookmarks.add(entry.title + " " + entry.url);
        }
        assertEquals("[Cats http://cats.example.com/a, http://cats.example.com http://cats.example.com]",
                bookmarks.toString());

        // Removes Dogs, leaving Cats alone at position 0.
        longPress(recents, 0).findViewById(R.id.remove_recent).performClick();
        page.settle();
        assertEquals(1, recents.getAdapter().getCount());
        recents.performItemClick(recents.getChildAt(0), 0, 0);
        assertEquals("http://cats.example.com/a", page.loaded());

        // a grid whose first list is null is hidden
        SpeedDialGridComponent empty = new SpeedDialGridComponent(page.activity, null);
        empty.setItems(null);
        assertEquals(View.GONE, empty.getVisibility());
    }

    private static Dialog longPress(GridView grid, int position) {
        // The long-click listener is called directly, and the dialog it opened is returned.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDefaultBrowserPromptOpensTheChooserOrIsDeclinedForGood() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.browser";
        // Another app answering the browser intent is what makes the prompt appear.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(DefaultBrowserResolver.createIntent(), other);

        StartPage page = new StartPage().start(BOOKMARK, "");
        assertEquals(View.VISIBLE, page.view(R.id.speed_dial_def_browser_prompt).getVisibility());
        page.view(R.id.sd_btn_accept).performClick();
        assertEquals("http://", shadowOf(page.activity).getNextStartedActivity().getDataString());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, FakeDefaultBrowserActivity.class)));
        assertEquals(View.GONE, page.view(R.id.speed_dial_def_browser_prompt).getVisibility());

        // After an accept, a fresh process still shows the prompt. Only the decline below removes
        // it from later starts.
        page = new StartPage().start(BOOKMARK, "");
        page.view(R.id.sd_btn_decline).performClick();
        assertEquals(View.GONE, page.view(R.id.speed_dial_def_browser_prompt).getVisibility());
        page = new StartPage().start(BOOKMARK, "");
        // After a decline the prompt view is not in the layout at all, hence null rather than
        // GONE.
        assertEquals(null, page.view(R.id.speed_dial_def_browser_prompt));
    }

    /** An RSS feed at the stand-in of items "title|day of January 2024[|description]", each with a picture and by default two lines. */
    static void serve(StartPage page, String name, String... items) {
        StringBuilder xml = new StringBuilder("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>");
        for (String item : items) {
            // f[0] is the title, f[1] the day of January, and f[2], when present, the description.
            String[] f = item.split("\\|");
            // %1$s is the title, %2$s the day, %3$s BASE and %4$s the description. The default
            // description escapes <br>, and the expected sign details keep only the text before
            // it.
            xml.append(String.format("<item><title>%1$s</title><link>%3$s/a/%1$s</link><description>%4$s"
                    + "</description><pubDate>%2$s Jan 2024 08:00:00 GMT</pubDate><media:content "
                    + "url=\"%3$s/img/%1$s.png\" medium=\"image\"/></item>", f[0], f[1], BASE,
                    f.length > 2 ? f[2] : f[0] + " reading.&lt;br&gt;More"));
        }
        page.serve("/feeds/" + name + ".xml", xml.append("</channel></rss>").toString());
    }

    /** A card over the stand-in's feeds, as the config server gives it. */
    static String card(String type, String... feeds) {
        List<String> urls = new ArrayList<>();
        List<String> info = new ArrayList<>();
        for (String feed : feeds) {
            urls.add("'" + BASE + "/feeds/" + feed + ".xml'");
            // Each feedInfo entry joins, with #@#, the feed URL, News, an empty field, the feed
            // name and a date pattern. The feed name is what the comic chooser shows.
            info.add("'" + BASE + "/feeds/" + feed + ".xml#@#News#@##@#" + feed + "#@#dd MMM yyyy HH:mm:ss zzz'");
        }
        // List.toString prints the quoted entries as [a, b], which becomes a JSON array once the
        // quotes are swapped.
        return "{'name':'" + type + "','type':'" + type + "','uniqueId':'" + type + "','feedCount':10,'feedCountPerUrl':10,"
                + "'refreshInterval':3600,'feedUrls':" + urls + ",'feedInfo':" + info + "}";
    }

    static String titles(List<Item> items) {
        List<String> titles = new ArrayList<>();
        for (Item item : items) {
            titles.add(item.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void theNewsCardPagesItsItemsAndKeepsNewOnesBehindABanner() throws Exception {
        StartPage page = new StartPage();
        // Item c's description holds two escaped img tags between its words.
        serve(page, "news", "a|01", "b|02", "c|03|One&lt;img src='p.png'/&gt;Two&lt;img src='q.png'/&gt;Three");
        page.start(card("rsscard", "news"), "");
        page.runFeeds();
        RssPagerCard news = page.card(RssPagerCard.class);
        // Items are ordered newest first by pubDate, so c (the 3rd) leads.
        assertEquals("[c, b, a]", titles(news.items));
        // the pictures in a description are taken out, the text between them stays
        assertEquals("OneTwoThree", ((TextView) news.viewPager.getChildAt(0).findViewById(R.id.rss_detail)).getText().toString());
        // the pictures come from the feed's host
        DataTestState.await(() -> page.server.requests().contains("/img/c.png"));
        assertTrue(page.server.requests().contains("/img/c.png"));

        // The timer task is run by hand instead of waiting for its schedule; one run moves the
        // pager one page on.
        news.new ScrollTimerTask().run();
        page.settle();
        assertEquals(1, news.viewPager.getCurrentItem());
        news.backToFirstButton.performClick();
        assertEquals(0, news.viewPager.getCurrentItem());

        // an hour later the feed manager's clock finds a new item
        serve(page, "news", "a|01", "b|02", "c|03", "d|04");
        // The last request time is kept under the feed URL's hashCode joined with LAST_REQUEST_TS.
        // Writing 0 makes the next check treat the feed as due.
        String key = (BASE + "/feeds/news.xml").hashCode() + RSSFeedManager.LAST_REQUEST_TS;
        page.app.getSharedPreferences("settings", 0).edit().putLong(key, 0).apply();
        Method tick = RSSFeedManager.class.getDeclaredMethod("checkForNextRequest");
        tick.setAccessible(true);
        tick.invoke(RSSFeedManager.getInstance(page.app));
        page.runFeeds();
        // The new item is held back while the card is on screen, until the update banner is
        // tapped.
        assertEquals("[c, b, a]", titles(news.items));
        news.viewPager.getChildAt(0).findViewById(R.id.rss_update).performClick();
        assertEquals("[d, c, b, a]", titles(news.items));

        news.viewPager.getChildAt(0).performClick();
        // Tapping the first page after the update opens d's link.
        assertEquals(BASE + "/a/d", page.loaded());
    }

    @Test
    public void theAstrologyCardReadsTheSignOfThePickedBirthday() throws Exception {
        StartPage page = new StartPage();
        serve(page, "stars", "Capricorn|01", "Aquarius|02", "Pisces|03", "Aries|04");
        page.start(card("astrologycard", "stars"), "");
        page.runFeeds();
        AstrologyCard stars = page.card(AstrologyCard.class);

        // the last day of a sign, the first of the next, and the days after Sagittarius
        List<String> signs = new ArrayList<>();
        // updateDate takes 0-based months, so {1, 19} is 19 February and {11, 25} is 25 December.
        for (int[] birthday : new int[][]{{1, 19}, {1, 20}, {2, 20}, {2, 21}, {11, 25}}) {
            stars.findViewById(R.id.astro_pick_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(1990, birthday[0], birthday[1]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            page.settle();
            signs.add(text(stars, R.id.astro_sign_name) + " " + text(stars, R.id.astro_sign_detail));
        }
        assertEquals("[Aquarius Aquarius reading., Pisces Pisces reading., Pisces Pisces reading., "
                + "Aries Aries reading., Capricorn Capricorn reading.]", signs.toString());
        assertEquals(View.VISIBLE, stars.signView.getVisibility());

        // A fresh process whose feeds are not run still shows a sign name on start.
        page = new StartPage().start(card("astrologycard", "stars"), "");
        assertEquals("Capricorn", text(page.card(AstrologyCard.class), R.id.astro_sign_name));
    }

    @Test
    public void theHumorCardPagesTheChosenComicsAndZoomsOne() throws Exception {
        StartPage page = new StartPage();
        // The dates run against the feed order, so the expected order proves that the feed order
        // wins.
        serve(page, "one", "One|03");
        serve(page, "two", "Two|01");
        serve(page, "three", "Three|02");
        page.start(card("humorcard", "one", "two", "three"), "");
        page.runFeeds();
        HumorCard comics = page.card(HumorCard.class);
        // in the order of the feeds, whatever their dates
        assertEquals("[One, Two, Three]", titles(comics.items));
        assertEquals(2, comics.pagerAdapter.getCount());

        comics.findViewById(R.id.comic_settings).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = chooser.getListView();
        // Row 1 is the second feed, named two in its feedInfo.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("two", text(row, R.id.humor_settings_text));
        ((CheckBox) row.findViewById(R.id.humor_settings_check)).setChecked(false);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page.settle();
        // The chosen comics are saved as their feed URLs, with the unchecked one left out.
        assertEquals(Arrays.asList(BASE + "/feeds/one.xml", BASE + "/feeds/three.xml"), page.prefs().getSelectedComics());
        assertEquals("[One, Three]", titles(comics.items));
        assertEquals(1, comics.pagerAdapter.getCount());

        comics.pager.getChildAt(0).findViewById(R.id.humor_image).performClick();
        // Tapping a comic opens a dialog holding a TouchImageView.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.image_view) instanceof TouchImageView);
    }

    @Test
    public void theAdCardsShowTheirAdsAndLoadThemOnce() throws Exception {
        StartPage page = new StartPage();
        // The partner icon card reads its path from the cache directory, so the logo is copied
        // there from the assets before start.
        try (InputStream logo = page.app.getAssets().open("cache/cachePartner.png")) {
            Files.copy(logo, new File(page.app.getCacheDir(), "cachePartner.png").toPath());
        }
        page.start(AD + ",{'name':'apps','type':'appwall','adUnitId':'wall','adUnitName':'wallAd','maxAds':2},"
                + "{'name':'rec','type':'recommended','adUnitId':'rec','adUnitName':'recAd','maxAds':4},"
                + "{'name':'partnericon','type':'partnericon','partnerIconPath':'cachePartner.png'}", "");
        assertEquals("[SpeedDialAdCard, AppsWallCard, RecommendedAppsCard, PartnerIconView]", page.shown());
        // The wall shows exactly its maxAds 2, and the recommended list its 4.
        assertEquals(2, page.card(AppsWallCard.class).container.getChildCount());
        assertEquals(4, ((RecyclerView) page.card(RecommendedAppsCard.class).container).getAdapter().getItemCount());
        assertTrue(page.card(PartnerIconView.class).getDrawable() != null);

        // swiped back past its first ad, the carousel goes round to its last
        ViewPager carousel = page.card(SpeedDialAdCard.class).pager;
        carousel.beginFakeDrag();
        // Dragging right by 80% of the width moves back from the first ad.
        carousel.fakeDragBy(carousel.getWidth() * 0.8f);
        carousel.endFakeDrag();
        // Frames are not drawn here, so time passes and computeScroll runs three times to let the
        // scroll finish.
        for (int frame = 0; frame < 3; frame++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // what drawing a frame does
            carousel.computeScroll();
        }
        assertEquals(3, carousel.getCurrentItem());

        // scrolled, then shown again: each ad shown counts once, no reload without a refresh interval
        ScrollView scroll = (ScrollView) page.view(R.id.speed_dial_view);
        scroll.scrollTo(0, 10);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        page.controller.pause().resume();
        page.settle();
        // Despite the scroll and the resume, the carousel's ads were requested only once.
        assertEquals(1, page.adSteps("carousel", "request", 1));
        // the carousel's first and last ads, the wall's first row
        assertEquals(2, page.adSteps("carousel", "impression", 2));
        assertEquals(1, page.adSteps("wall", "impression", 1));
    }
}

package com.seldedex.mobile.browser.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.seldedex.android.support.SupportManager;
import com.seldedex.android.support.SupportTestState;
import com.seldedex.mobile.browser.DataTestState;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RSSFeedTest {
    private static final String BASE = "https://localhost:" + Integer.getInteger("standin.port");
    private static final String NEWS = BASE + "/feeds/news.xml";
    private static final String SPORT = BASE + "/feeds/sport.xml";
    /**
     * Passed as the fifth feedInfo field. It matches the pubDate strings the tests put into each
     * feed.
     */
    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    private Application app;
    private StandInServer server;
    private RSSFeedManager manager;
    /**
     * Each entry is "feedUrl pubDate", in the order the broadcasts were delivered.
     */
    private final List<String> announced = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SupportTestState.standIn();
        SupportTestState.newProcess();
        DataTestState.newProcess();
        app = RuntimeEnvironment.getApplication();
        // the card as the config server gives it: RssCard's bundle keys, feeds on the stand-in
        server.setConfig("{\"update\":{\"leanplumUpdates\":false,\"usePlayStore\":false,\"autoUpdate\":false},"
                + "\"components\":{\"speedDial\":[{\"name\":\"news\",\"type\":\"rsscard\",\"uniqueId\":\"news-card\","
                + "\"feedCount\":6,\"refreshInterval\":3600,\"feedCountPerUrl\":2,"
                + "\"feedUrls\":[\"" + NEWS + "\",\"" + SPORT + "\"],\"feedInfo\":["
                + "\"" + NEWS + "#@#News#@#" + BASE + "/img/news.png#@#Daily#@#" + DATE_FORMAT + "\","
                + "\"" + SPORT + "#@#Sport#@#" + BASE + "/img/sport.png#@#Weekly#@#" + DATE_FORMAT + "\"]}]}}");
        // Creating the manager, forcing a refresh and awaiting it makes sure the config set above
        // is loaded before anything reads AppConfig.
        SupportManager.getInstance(app, null);
        SupportManager.forceRefresh();
        SupportTestState.awaitRefresh();
        manager = RSSFeedManager.getInstance(app);
        // The listener is keyed by "news-card", the same uniqueId that registerCardFeeds passes to
        // registerFeed, so it hears this card's feeds.
        new RSSDataChangeListener("news-card", new RSSDataChangeListener.OnRSSDataChangeListener() {
            @Override
            public void onRSSDataChanged(String rssUrl, String pubDate) {
                announced.add(rssUrl + " " + pubDate);
            }
        }).registerReceiver(app);
    }

    /** Registers the card's feeds as RssCard.registerFeeds does with each feedInfo entry. */
    private void registerCardFeeds() {
        // Components are looked up by the card's "name", not its uniqueId.
        JSONObject card = AppConfig.getInstance().getComponents("speedDial").get("news");
        ArrayList<String> feedUrls = new ArrayList<>();
        for (int i = 0; i < card.optJSONArray("feedUrls").length(); i++) {
            feedUrls.add(card.optJSONArray("feedUrls").optString(i));
        }
        for (int i = 0; i < card.optJSONArray("feedInfo").length(); i++) {
            // Splitting on the separator gives feed URL, title, image URL, the "Daily"/"Weekly"
            // field and the date format, in that order.
            String[] f = card.optJSONArray("feedInfo").optString(i).split("#@#");
            // refreshInterval is in seconds: 3600 * 1000 = 3,600,000 ms. Each feed also receives
            // the full list of the card's feed URLs.
            manager.registerFeed(f[0], f[1], card.optInt("refreshInterval") * 1000, card.optInt("feedCountPerUrl"),
                    card.optString("uniqueId"), f[2], f[3], f[4], feedUrls);
        }
    }

    /**
     * Each argument is "title|pubDate". "n1|…" becomes an item linked to BASE/a/n1 whose
     * media:content image is BASE/img/n1.png.
     */
    private static String feed(String... items) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>t</title>");
        for (String item : items) {
            // The pipe is escaped because split takes a regular expression.
            String[] f = item.split("\\|");
            xml.append("<item><title>").append(f[0]).append("</title><link>").append(BASE).append("/a/").append(f[0])
                    .append("</link><pubDate>").append(f[1]).append("</pubDate><media:content url=\"")
                    .append(BASE).append("/img/").append(f[0]).append(".png\" medium=\"image\"/></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private void serve(String path, String xml) {
        server.addFile(path, xml.getBytes(StandardCharsets.UTF_8), "application/rss+xml");
    }

    /** Runs the requests the manager started, as Android would run the service, and delivers broadcasts. */
    private int runStartedServices() {
        int count = 0;
        // Drains every queued service intent. The count tells how many fetches the manager
        // started.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; count++) {
            // onHandleIntent is called directly instead of on a worker thread, so the fetch and
            // store have finished when it returns.
            RSSFeedService service = Robolectric.buildService(RSSFeedService.class, intent).create().get();
            service.onHandleIntent(intent);
        }
        // Broadcasts sent by the service are posted to the main looper and reach the listener only
        // when it is idled.
        ShadowLooper.idleMainLooper();
        return count;
    }

    private List<Item> stored(String feedUrl) {
        List<String> urls = new ArrayList<>();
        urls.add(feedUrl);
        // Reads back at most 10 stored items for the single feed.
        return RSSDAO.getInstance(app).getRSSItems(urls, 10);
    }

    private String titles(String feedUrl) {
        List<String> titles = new ArrayList<>();
        for (Item item : stored(feedUrl)) {
            titles.add(item.getTitle());
        }
        // Gives a string such as "[n2, n1]", which the assertions compare.
        return titles.toString();
    }

    /** Moves the feed's last request back by the card's refresh interval. */
    private void ageLastRequest(String feedUrl) {
        SharedPreferences prefs = app.getSharedPreferences("settings", 0);
        // The key is the feed URL's hashCode followed by LAST_REQUEST_TS, matching the key the
        // failed-fetch test checks for.
        String key = feedUrl.hashCode() + RSSFeedManager.LAST_REQUEST_TS;
        // Subtracting 3,600,000 ms, one refresh interval, makes the feed due on the next
        // checkForNextRequest.
        prefs.edit().putLong(key, prefs.getLong(key, 0) - 3600 * 1000).apply();
    }

    @Test
    public void registeredFeedsAreFetchedStoredAndAnnounced() throws Exception {
        // News serves three items but feedCountPerUrl is 2, so only n1 and n2 are kept, and n3 and
        // its image are never used.
        serve("/feeds/news.xml", feed("n1|Mon, 01 Jan 2024 08:00:00 GMT", "n2|Tue, 02 Jan 2024 08:00:00 GMT",
                "n3|Wed, 03 Jan 2024 08:00:00 GMT"));
        serve("/feeds/sport.xml", feed("s1|Fri, 05 Jan 2024 08:00:00 GMT"));

        registerCardFeeds();
        // One intent per registered feed.
        assertEquals(2, runStartedServices());

        // the first feedCountPerUrl items of a feed, newest first
        assertEquals("[n2, n1]", titles(NEWS));
        assertEquals("[s1]", titles(SPORT));
        Item news = stored(NEWS).get(0);
        Item sport = stored(SPORT).get(0);
        assertEquals(BASE + "/a/n2", news.getLink());
        assertEquals(BASE + "/img/n2.png", news.getImgUrl());
        // One announcement per feed, in registration order, each carrying that feed's newest
        // stored pubDate.
        assertEquals("[" + NEWS + " " + news.getPubDate() + ", " + SPORT + " " + sport.getPubDate() + "]",
                announced.toString());
        // the card compares the announced date with its newest item's date
        assertTrue(RSSDAO.sPubDateUIFormatter.parse(sport.getPubDate())
                .after(RSSDAO.sPubDateUIFormatter.parse(news.getPubDate())));
        // Images are fetched in the background, so the test polls the server's request log until
        // all three paths have been requested.
        final List<String> images = Arrays.asList("/img/n1.png", "/img/n2.png", "/img/s1.png");
        DataTestState.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().containsAll(images);
            }
        });
        assertTrue(server.requests().containsAll(images));
    }

    @Test
    public void aFeedIsFetchedAgainOnlyAfterItsIntervalAndAnnouncedOnlyWhenItChanged() throws Exception {
        serve("/feeds/news.xml", feed("n1|Mon, 01 Jan 2024 08:00:00 GMT"));
        serve("/feeds/sport.xml", feed("s1|Fri, 05 Jan 2024 08:00:00 GMT"));
        registerCardFeeds();
        runStartedServices();
        announced.clear();

        // Both feeds were fetched just now, so nothing is due yet.
        manager.checkForNextRequest();
        assertEquals(0, runStartedServices());

        // Only the news timestamp is aged, so exactly one fetch starts and sport stays idle.
        ageLastRequest(NEWS);
        manager.checkForNextRequest();
        assertEquals(1, runStartedServices());
        // The same single item was fetched again, so no change is announced.
        assertEquals("[]", announced.toString());

        // A newer item is served, so the next fetch changes the newest date and produces one
        // announcement.
        serve("/feeds/news.xml", feed("n2|Tue, 02 Jan 2024 08:00:00 GMT", "n1|Mon, 01 Jan 2024 08:00:00 GMT"));
        ageLastRequest(NEWS);
        manager.checkForNextRequest();
        assertEquals(1, runStartedServices());
        assertEquals("[n2, n1]", titles(NEWS));
        assertEquals("[" + NEWS + " " + stored(NEWS).get(0).getPubDate() + "]", announced.toString());
    }

    @Test
    public void aFailedFetchKeepsNothingAndIsTriedAgainOnTheNextTick() {
        // Only sport is served, so the news fetch fails while sport succeeds.
        serve("/feeds/sport.xml", feed("s1|Fri, 05 Jan 2024 08:00:00 GMT"));
        registerCardFeeds();
        assertEquals(2, runStartedServices());

        assertEquals("[]", titles(NEWS));
        assertEquals(1, announced.size());
        // The failed feed gets no last-request timestamp, which is why it is due again at once.
        assertFalse(app.getSharedPreferences("settings", 0).contains(NEWS.hashCode() + RSSFeedManager.LAST_REQUEST_TS));

        // Only news is re-queued, because sport's interval has not passed.
        manager.checkForNextRequest();
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(NEWS, retry.getStringExtra(RSSFeedService.EXTRA_RSS_URL));
        assertNull(shadowOf(app).getNextStartedService());
    }
}

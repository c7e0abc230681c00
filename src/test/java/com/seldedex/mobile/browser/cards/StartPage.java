/*
 * Builds and drives a full app start for the start-page tests. The constructor resets the app's
 * singletons and keeps the StandInServer. start then writes a config around the given cards, runs
 * the application's onCreate, forces a config refresh and waits for it, and sets up MainActivity.
 * Only after start do controller and activity exist, and view, cards, shown, card and loaded all
 * read that activity's view tree. settle drains the AsyncTask serial executor and the main looper
 * in turn, and runFeeds and start both end with it. adSteps polls the events the server recorded.
 */
package com.seldedex.mobile.browser.cards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.seldedex.android.support.SupportManager;
import com.seldedex.android.support.SupportTestState;
import com.seldedex.mobile.browser.AppStart;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.rss.RSSFeedService;
import com.seldedex.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the browser started as its user starts it, with a start page of the given cards
 * from the config server (the stand-in), and ways to look at the cards and to let the app's
 * background work finish.
 */
final class StartPage {
    /**
     * The port comes from the standin.port system property, so every URL built from BASE points at
     * the same local server.
     */
    static final String BASE = "https://localhost:" + Integer.getInteger("standin.port");

    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server;
    /**
     * Both fields stay null until start has run.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /** Whether the device is offline once the config is in. */
    boolean offline;

    /** A new process: the app's singletons forgotten, the stand-in reset. */
    StartPage() throws Exception {
        server = AppStart.forgetSingletons();
    }

    BrowserPreferences prefs() {
        return BrowserPreferences.getInstance(app);
    }

    /** Starts the app with the speed-dial cards and more config sections given (JSON, ' for "). */
    StartPage start(String cards, String more) throws Exception {
        // Callers write JSON with single quotes, swapped here for double quotes. more is pasted
        // after the components section, so it must begin with a comma, as adsGrid's does. The Apps
        // tab's wall page is served from BASE/wall.html.
        server.setConfig(("{'update':{'leanplumUpdates':false,'usePlayStore':false,'autoUpdate':false},"
                + "'ocode':'P1','searchUrl':'http://www.mysearch.com/web?mgct=wid&q=','suggestUrl':'" + BASE + "/suggest?q=',"
                + "'features':{'defaultBrowser':true,'searchBox':true},'settings':{'startPageTabs':{'tabs':["
                + "{'tabName':'speedDial','type':'compositeView'},{'tabName':'Apps','adSource':'appsWall'}]}},"
                + "'appsWall':{'appWallUrl':'" + BASE + "/wall.html'},'components':{'speedDial':[" + cards + "]}"
                + more + "}").replace('\'', '"'));
        // onCreate is called by hand after the config is set on the server, so the application
        // starts up against that config.
        app.onCreate();
        SupportManager.forceRefresh();
        // Waiting here means the config is in before the activity is built. Otherwise the cards
        // would come from whatever was there before.
        SupportTestState.awaitRefresh();
        if (offline) {
            // Applied only after the refresh has finished, so the config still arrives, and only
            // the activity built next sees no network.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // setup drives the activity through creation up to resumed and visible, as a launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return this;
    }

    /** Lets the queued background tasks finish and the main thread run what they posted. */
    void settle() throws Exception {
        // Each round queues a marker behind the serial executor's tasks, waits for it, then runs
        // what the main looper holds. Four rounds cover work that passes between a background task
        // and the main thread up to four times.
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // The result of await is not checked, so a round whose tasks run longer than 5 seconds
            // goes on to the looper anyway.
            done.await(5, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the feed fetches the cards started, as Android runs the service. */
    void runFeeds() throws Exception {
        // onHandleIntent is not public, so it is reached through reflection and called directly on
        // the test thread.
        Method handle = RSSFeedService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // Drains the queue of started services. Intents for any other service are taken off and
        // dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (RSSFeedService.class.getName().equals(intent.getComponent().getClassName())) {
                handle.invoke(Robolectric.buildService(RSSFeedService.class, intent).create().get(), intent);
            }
        }
        // The fetched feeds reach the cards through posted work, which settle lets run.
        settle();
    }

    void serve(String path, String body) {
        // Every body is served as text/xml, including the JSON of the suggestion endpoint.
        server.addFile(path, body.getBytes(StandardCharsets.UTF_8), "text/xml");
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    ViewGroup cards() {
        return (ViewGroup) view(R.id.speed_dial_components_container);
    }

    /** The cards on the page, in order: the class name of each, lowercase when it is not shown. */
    String shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards().getChildCount(); i++) {
            View card = cards().getChildAt(i);
            String name = card.getClass().getSimpleName();
            // Any visibility other than VISIBLE, gone or invisible, gives the lowercase name; for
            // example [SearchCardView, bookmarklistcard] means the second card is hidden.
            names.add(card.getVisibility() == View.VISIBLE ? name : name.toLowerCase());
        }
        return names.toString();
    }

    <T extends View> T card(Class<T> type) {
        // Returns the first card of the class in page order, or null when there is none.
        for (int i = 0; i < cards().getChildCount(); i++) {
            if (type.isInstance(cards().getChildAt(i))) {
                return type.cast(cards().getChildAt(i));
            }
        }
        return null;
    }

    /** Taps the tile of a grid card that opens the URL. */
    static void tap(GridView tiles, String url) {
        // Only the grid's current child views are searched, matched by the url in their ItemHolder
        // tag. There is no break, so every tile with that URL is clicked.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (url.equals(((SpeedDialGridComponent.ItemHolder) tiles.getChildAt(i).getTag()).url)) {
                tiles.performItemClick(tiles.getChildAt(i), i, 0);
            }
        }
    }

    /** What the current tab was last asked to load. */
    String loaded() {
        // The first child of tab_container is taken to be the current tab's WebView.
        return shadowOf((WebView) ((ViewGroup) view(R.id.tab_container)).getChildAt(0)).getLastLoadedUrl();
    }

    /** The funnel steps of an ad unit at the tracking stand-in, once the expected ones came (3 s at most). */
    int adSteps(String adUnitId, String step, int expected) throws InterruptedException {
        int count = 0;
        // Polls every 20 ms for up to 160 passes, about 3.2 s. Once the count reaches expected, it
        // carries on to the next multiple of 20, so extra events still show. For example, one
        // expected event seen at pass 3 is rechecked up to pass 20, about 400 ms in all. With
        // expected 0 the loop never runs and returns 0.
        for (int i = 0; i < 160 && (count < expected || i % 20 != 0); i++) {
            Thread.sleep(20);
            // The count is rebuilt from all recorded events on every pass, not added to.
            count = 0;
            for (Map<String, String> event : server.events()) {
                if ("AdStep".equals(event.get("event")) && adUnitId.equals(event.get("aui")) && step.equals(event.get("fs"))) {
                    count++;
                }
            }
        }
        return count;
    }
}

/*
 * Checks what UsageTracker reports through the support library's Analytics to the local server.
 * setUp gives the test a fresh process, clears the tracker's static singleton by reflection and
 * runs Application.onCreate again. send tracks an event. Like awaitEvent, it polls the server
 * until that event arrives and returns every event received so far. named filters that list by
 * event name. The list keeps growing, so counts and indexes refer to all the events of the test,
 * not only the latest ones.
 */
package com.seldedex.mobile.browser.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.SupportTestState;
import com.seldedex.android.support.reporting.ReportingEventType;
import com.seldedex.mobile.browser.defaultbrowser.DefaultBrowserResolver;
import com.seldedex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackerTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = SupportTestState.standIn();
        app = RuntimeEnvironment.getApplication();
        // the app's start again, now that the library's singletons belong to this test's app
        SupportTestState.newProcess();
        // instance is UsageTracker's static field. Setting it to null keeps counters from an
        // earlier test out of this one.
        java.lang.reflect.Field tracker = UsageTracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
        // Runs after both resets, so the app's start sees the new support state and the cleared
        // tracker.
        app.onCreate();
    }

    /** Sends an event as the support library does, and returns the events received up to it. */
    private List<Map<String, String>> send(ReportingEventType type, String action) throws Exception {
        Map<String, String> properties = new HashMap<>();
        properties.put("action", action);
        Analytics.getInstance(app).trackEvent(app, type, properties);
        return awaitEvent(type, action);
    }

    private List<Map<String, String>> awaitEvent(ReportingEventType type, String action) throws Exception {
        // Polls up to 250 times at 20 ms, about five seconds, then fails naming the type and the
        // action.
        for (int i = 0; i < 250; i++) {
            List<Map<String, String>> events = server.events();
            for (Map<String, String> event : events) {
                // Matches both the event name (the type's toString) and the action property. The
                // first match ends the wait.
                if (type.toString().equals(event.get("event")) && action.equals(event.get("action"))) {
                    return events;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(type + " " + action + " never arrived");
    }

    /**
     * Keeps the order of arrival, so get(0) is the earliest event with that name.
     */
    private static List<Map<String, String>> named(List<Map<String, String>> events, String name) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> event : events) {
            if (name.equals(event.get("event"))) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void countersOfASessionAreSentWhenItEnds() throws Exception {
        UsageTracker tracker = UsageTracker.getInstance();
        // A VIEW intent with an http URL, which the usage report later shows as launchedFrom url.
        tracker.recordLaunchSource(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")));
        tracker.incrementSessionStat("bnBackCount");
        tracker.incrementSessionStat("bnBackCount");
        tracker.incrementSessionStat("typedURLNavCount");
        // Overflow menu counts go to their own OverflowMenuUsage event, keyed by item name (shc
        // here).
        tracker.incrementOverflowMenuCount("shc");
        tracker.persistStats(app);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Starting an activity opens the session. No BrowserUsage has been sent at START.
        assertEquals(0, named(awaitEvent(ReportingEventType.ApplicationSession, "START"), "BrowserUsage").size());
        // a rotation makes the screen again within the session
        activity.recreate();
        // The recreated activity must not open a second session. The marker event sent afterwards
        // finds only one ApplicationSession so far.
        assertEquals(1, named(send(ReportingEventType.TransactionTiming, "rotated"), "ApplicationSession").size());
        activity.pause().stop();
        // Stopping the only activity ends the session as END_CLOSED, and its counters are sent
        // with it.
        List<Map<String, String>> events = awaitEvent(ReportingEventType.ApplicationSession, "END_CLOSED");

        Map<String, String> usage = named(events, "BrowserUsage").get(0);
        assertEquals("2", usage.get("bnBackCount"));
        assertEquals("url", usage.get("launchedFrom"));
        assertEquals("1", named(events, "OverflowMenuUsage").get(0).get("shc"));
        Map<String, String> session = named(events, "BrowserSession").get(0);
        assertEquals("1", session.get("typedURLNavCount"));
        // A counter that was never incremented is sent as "0", not left out.
        assertEquals("0", session.get("sbSearchCount"));

        // the next session starts from nothing
        events = send(ReportingEventType.ApplicationSession, "END_IDLE");
        // The second BrowserUsage, sent at the idle end, has no bnBackCount. So the counters were
        // cleared when the first session ended.
        assertEquals(null, named(events, "BrowserUsage").get(1).get("bnBackCount"));
    }

    @Test
    public void heartbeatReportsADefaultBrowserOnlyWhenItChanges() throws Exception {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // The intent that DefaultBrowserResolver builds now resolves to this browser package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(DefaultBrowserResolver.createIntent(), browser);

        List<Map<String, String>> events = send(ReportingEventType.Heartbeat, "1");
        assertEquals("org.example.browser", named(events, "Heartbeat").get(0).get("defaultPackage"));
        // The first heartbeat also sends a change, since no default was known before.
        assertEquals("org.example.browser", named(events, "DefaultApplicationUpdate").get(0).get("defaultPackage"));

        events = send(ReportingEventType.Heartbeat, "2");
        // Still one: the second heartbeat finds the same default and sends no new
        // DefaultApplicationUpdate.
        assertEquals(1, named(events, "DefaultApplicationUpdate").size());
    }
}

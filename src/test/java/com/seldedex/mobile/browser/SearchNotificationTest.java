/*
 * Checks the ongoing notification that the browser posts. Its four buttons each open MainActivity
 * for one job: focus on the URL bar for search, a new tab, the incognito screen or bookmarks. It
 * is posted once, with immutable PendingIntents, and only when the config's "notification" feature
 * is on. tap saves a one-tab session, clicks a button on the inflated notification view and
 * delivers the resulting intent as the manifest's launch mode requires.
 */
package com.seldedex.mobile.browser;

import static com.seldedex.mobile.browser.AppStart.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.seldedex.mobile.browser.bookmarks.BookmarkActivity;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.tabs.TabManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchNotificationTest {
    /**
     * The notification's content view inflated into real views; it must be set before tap is
     * called.
     */
    private View bar;
    /**
     * The regular tab count just before the last tap, which newTabs subtracts.
     */
    private int tabs;

    private static NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Taps a button of the notification while a session of one tab is saved; its intent reaches the
     * browser screen as Android hands it on under the manifest's launch mode (a standard screen is
     * made anew, a singleTask one gets it in onNewIntent).
     */
    private MainActivity tap(int button) throws Exception {
        // A saved session is in place before every tap, so the counts after it show whether a
        // button adds tabs: none for search and bookmarks, one for a new tab.
        BrowserPreferences.getInstance(app).putString("memory", "saved http://saved.example/");
        tabs = TabManager.getInstance().getTabs(false).size();
        bar.findViewById(button).performClick();
        // Idling lets the PendingIntent's activity start be recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // LAUNCH_MULTIPLE is the standard mode, in which each intent makes a new screen.
        if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            return AppStart.start(MainActivity.class, intent);
        }
        AppStart.deliver(intent);
        return (MainActivity) AppStart.screen.get();
    }

    private int newTabs() {
        return TabManager.getInstance().getTabs(false).size() - tabs;
    }

    private static String next(MainActivity browser) {
        return shadowOf(browser).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachButtonOpensTheBrowserForItsJob() throws Exception {
        AppStart.newProcess(AppStart.assetConfig());
        // In touch mode a plain launch does not focus the URL bar, so the focus seen after the
        // search tap comes from that button.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        assertFalse(AppStart.launch().urlBar.hasFocus());
        Notification notification = shadowOf(notifications()).getNotification(1);
        // FLAG_ONGOING_EVENT is one bit of the flags, so the check masks it.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Applying the RemoteViews inflates real buttons whose clicks fire the notification's
        // PendingIntents.
        bar = notification.contentView.apply(app, new FrameLayout(app));

        assertTrue(tap(R.id.buttonSearch).urlBar.hasFocus());
        assertEquals(0, newTabs());
        tap(R.id.buttonNewTab);
        assertEquals(1, newTabs());
        // For incognito and bookmarks, MainActivity starts the other screen itself, which is read
        // as the next activity it started.
        assertEquals(IncognitoActivity.class.getName(), next(tap(R.id.buttonIncognitoTab)));
        assertEquals(BookmarkActivity.class.getName(), next(tap(R.id.buttonBookmarks)));
        assertEquals(0, newTabs());
    }

    @Test
    public void postedOnceImmutableAndOnlyWhenTheConfigEnablesIt() throws Exception {
        AppStart.newProcess(AppStart.assetConfig());
        AppStart.launch();
        // A second launch in the same process must not post a second notification.
        AppStart.launch();
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        // FLAG_NO_CREATE looks up the PendingIntents already made under request codes 1 to 4
        // rather than making new ones.
        for (int button = 1; button <= 4; button++) {
            assertTrue(shadowOf(PendingIntent.getActivity(app, button, new Intent(app, MainActivity.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)).isImmutable());
        }

        JSONObject config = AppStart.assetConfig();
        config.getJSONObject("features").put("notification", false);
        AppStart.newProcess(config);
        // The notification from the first run is cleared so that it cannot satisfy the null check.
        notifications().cancelAll();
        AppStart.launch();
        assertNull(shadowOf(notifications()).getNotification(1));
    }
}

/*
 * Resets and restarts the whole app for the screen tests. forgetSingletons clears the support and
 * browser singletons. newProcess serves and caches the same config JSON, then runs
 * Application.onCreate. start and deliver drive a screen through Robolectric, idling the main
 * looper after each step. The static server, app and screen fields carry the current run between
 * these calls and the tests, so newProcess must come before start, and deliver needs a screen from
 * start.
 */
package com.seldedex.mobile.browser;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebResourceRequest;

import com.seldedex.android.support.SupportTestState;
import com.seldedex.android.support.reporting.ReportingManager;
import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.download.DownloadCompleteReceiver;
import com.seldedex.mobile.browser.download.DownloadHelper;
import com.seldedex.mobile.browser.ssl.SslWarningPolicy;
import com.seldedex.mobile.browser.suggest.SuggestionFetcher;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.updates.AppUpdateManager;
import com.seldedex.standin.StandInServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

/**
 * Test helper: starts the app as a new process with the given config (the asset's, changed by the
 * test), served by the config stand-in and already cached, so a refresh changes nothing; then the
 * browser screens as the launcher or an intent would.
 */
public final class AppStart {
    public static StandInServer server;
    public static Application app;
    /** The last screen started, to take it through its lifecycle. */
    public static ActivityController<? extends BrowserActivity> screen;

    /** The config the app ships with. */
    public static JSONObject assetConfig() throws Exception {
        // The path is relative, so it resolves against the working directory; tests must run from
        // the module directory for the asset to be found.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/configuration.json")), "UTF-8"));
    }

    /** A new process: the app's singletons forgotten, the stand-in reset and returned. */
    public static StandInServer forgetSingletons() throws Exception {
        StandInServer standIn = SupportTestState.standIn();
        SupportTestState.newProcess();
        DataTestState.newProcess();
        // Each listed class must declare a static field named instance; otherwise getDeclaredField
        // throws and the test fails in setup.
        for (Class<?> type : new Class<?>[]{TabManager.class, AppUpdateManager.class, DownloadHelper.class,
                DownloadCompleteReceiver.class, SslWarningPolicy.class, UsageTracker.class, ReportingManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The suggestion base URL is static too, so it is reset along with the singletons.
        SuggestionFetcher.setBaseUrl(null);
        return standIn;
    }

    public static void newProcess(JSONObject config) throws Exception {
        server = forgetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The same JSON is served and cached, so the refresh that onCreate starts finds nothing
        // new. commit writes synchronously, so the value is stored before onCreate reads it.
        server.setConfig(config.toString());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cached_config", config.toString()).commit();
        // The application object already exists, so onCreate is called again to rebuild the
        // singletons cleared above.
        app.onCreate();
        SupportTestState.awaitRefresh();
    }

    /** A browser screen started by the intent, its queued work done. */
    public static <T extends BrowserActivity> T start(Class<T> type, Intent intent) {
        // setup alone does not give the window focus; windowFocusChanged(true) does, and idling
        // then runs the work the screen posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        screen = controller;
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Android hands the running screen a new intent. */
    public static void deliver(Intent intent) {
        // Pausing before newIntent and resuming after follows the order in which the platform
        // hands an intent to a running activity.
        screen.pause().newIntent(intent).resume();
        ShadowLooper.idleMainLooper();
    }

    public static MainActivity launch() {
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A request the page makes for an image. */
    public static WebResourceRequest imageRequest(final String url) {
        // Only the methods a WebViewClient reads are answered: a GET for a subresource, not the
        // main frame, with an image Accept header.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.singletonMap("Accept", "image/webp,image/*");
            }
        };
    }
}

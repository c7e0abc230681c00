/*
 * Robolectric tests of UpdateManager's update flow. A foreground ActivityUpdateListener records
 * the prompts it receives, the manager queues work for UpdateService, and runUpdateService plays
 * that queue so the check and the download run against StandInServer's APK. Tests drive the
 * manager through handleAction codes and launchInteractive, then read its public flags, its own
 * preferences file and the intents it started. Each test begins as a new process, so a
 * cached_config written before startInForeground decides the update mode.
 */
package com.seldedex.android.support.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.seldedex.android.support.SupportManager;
import com.seldedex.android.support.SupportTestState;
import com.seldedex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Name of the manager's own preferences file, where the test finds the downloaded APK's path.
     */
    private static final String PREFS = "com.seldedex.support.update.manager.prefs";
    private Application app;
    private StandInServer server;
    private UpdateManager manager;
    /**
     * The listener appends here in the order prompts arrive, so comparing toString checks both
     * which prompts came and in what order.
     */
    private final List<String> prompts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SupportTestState.standIn();
        SupportTestState.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the library as the app does, with a foreground activity listening for prompts. */
    private void startInForeground() {
        SupportManager.getInstance(app, null);
        // Lets the refresh started by getInstance end before update calls read the config.
        SupportTestState.awaitRefreshQuietly();
        ActivityUpdateListener listener = new ActivityUpdateListener(app) {
            @Override
            public void handleUpdateAvailable(Activity activity) {
                prompts.add("available");
            }

            @Override
            public void handleDownloadFailed(Activity activity) {
                prompts.add("download failed");
            }

            @Override
            public void handleInstallReady(Activity activity) {
                prompts.add("install ready");
            }
        };
        // The listener reaches its activity only through activityRef, so a set-up Activity is
        // placed there for the prompt callbacks.
        listener.activityRef = new WeakReference<>(Robolectric.buildActivity(Activity.class).setup().get());
        manager = listener.updateManager;
        // Set by hand so that the manager treats the app as being in the foreground.
        manager.inForeground = true;
    }

    /** Runs what the manager asked of UpdateService, as Android would, and delivers the replies. */
    private void runUpdateService() {
        UpdateService service = Robolectric.setupService(UpdateService.class);
        Intent intent;
        // Drains every queued service start, including any queued while an earlier one was
        // handled. Idling the main looper after each start runs the replies posted back to the
        // manager.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onHandleIntent(intent);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void updateIsFoundDownloadedAndItsInstallPrompted() throws Exception {
        byte[] apk = "new version".getBytes("UTF-8");
        server.addApk(2, apk);
        startInForeground();

        manager.launchInteractive();
        runUpdateService();
        assertEquals("[available]", prompts.toString());

        // After the "available" prompt, handleAction(1) is expected to queue the download, which
        // the second run of the service carries out.
        manager.handleAction(1);
        runUpdateService();

        assertTrue(manager.installReady);
        String path = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("new_apk_filepath", null);
        assertTrue(new File(path).isFile());
        Intent installer = shadowOf(app).getNextStartedActivity();
        // The installer must get the APK MIME type and a content URI rather than a file URI.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
    }

    @Test
    public void downloadWithWrongChecksumIsReportedAsFailed() throws Exception {
        server.addApk(2, "new version".getBytes("UTF-8"));
        startInForeground();
        manager.launchInteractive();
        runUpdateService();

        // Set after the check has filled it and before the download, so the download is verified
        // against this value. The test then expects a "download failed" prompt, with
        // downloadFailed already cleared once that prompt has been shown.
        manager.checksum = "00000000000000000000000000000000";
        manager.handleAction(1);
        runUpdateService();

        assertFalse(manager.installReady);
        assertEquals("[available, download failed]", prompts.toString());
        assertFalse(manager.downloadFailed);
    }

    @Test
    public void failedAutomaticCheckEndsTheAutomaticRun() {
        // autoUpdate is on and the store is off, so launchInteractive is expected to begin an
        // automatic run. With no APK added in this test, the check ends that run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cached_config",
                "{\"update\":{\"leanplumUpdates\":false,\"usePlayStore\":false,\"autoUpdate\":true}}").apply();
        startInForeground();

        manager.launchInteractive();
        assertTrue(manager.autoUpdateInProgress);
        runUpdateService();

        assertFalse(manager.autoUpdateInProgress);
    }

    @Test
    public void deferSilencesPromptsAndSkipsTheCheck() {
        startInForeground();
        // After handleAction(2), the next launchInteractive is expected neither to start
        // UpdateService nor to mark a request as in progress.
        manager.handleAction(2);

        manager.launchInteractive();

        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(manager.requestInProgress);
    }

    @Test
    public void playStoreConfigOpensTheStoreInsteadOfDownloading() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cached_config",
                "{\"update\":{\"leanplumUpdates\":false,\"usePlayStore\":true,\"autoUpdate\":false}}").apply();
        // Registering the store's package makes it appear installed; with usePlayStore on, the
        // download action is expected to open a market details URI for this app instead of
        // starting the service.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        startInForeground();

        manager.handleAction(1);

        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getData().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void completedUpdateShowsTheNotification() {
        // Registers a launcher activity for the app's own package, so the package manager can
        // resolve one; handleAction(7) is then expected to post a notification and clear
        // updateAvailable.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        startInForeground();

        manager.handleAction(7);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(999));
        assertFalse(manager.updateAvailable);
    }
}

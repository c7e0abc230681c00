/*
 * Drives the app's update flow under Robolectric. setUp starts a fresh process with the asset
 * config, and the local server offers an APK of version 2. Each test launches the browser, runs
 * UpdateService on the intent the app started and reads the title of the prompt that follows.
 * runUpdateService and press share the field shown, so every press acts on the prompt returned by
 * the runUpdateService call before it.
 */
package com.seldedex.mobile.browser;

import static com.seldedex.mobile.browser.AppStart.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import com.seldedex.android.support.update.UpdateService;
import com.seldedex.mobile.browser.multilaser.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The update prompts over the browser, with the update stand-in offering version 2. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptsTest {
    private JSONObject config;
    /**
     * The prompt returned last. It is null before the first one, and it lets the wait below tell a
     * new dialog from the old one.
     */
    private Dialog shown;

    @Before
    public void setUp() throws Exception {
        config = AppStart.assetConfig();
        AppStart.newProcess(config);
        AppStart.server.addApk(2, "version 2".getBytes("UTF-8"));
    }

    /** Runs the update service as Android would for what was asked of it; the title of the prompt that follows. */
    private String runUpdateService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        // No service runs on its own here, so onStartCommand is called on a service that
        // Robolectric builds.
        Robolectric.setupService(UpdateService.class).onStartCommand(intent, 0, 1);
        DataTestState.await(() -> {
            ShadowLooper.idleMainLooper();
            // Comparing against shown skips the previous step's prompt, which can still be the
            // latest dialog.
            return ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing();
        });
        shown = ShadowDialog.getLatestDialog();
        return ((TextView) shown.findViewById(R.id.page_title)).getText().toString();
    }

    private void press(int button) {
        shown.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void availableThenInstallReadyPromptsAcceptAndInstall() throws Exception {
        // an app that may install itself
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        AppStart.launch();
        assertEquals(app.getString(R.string.update_available_title), runUpdateService());
        press(R.id.accept_btn);
        assertEquals(app.getString(R.string.update_ready_title), runUpdateService());
        press(R.id.accept_btn);
        assertEquals("com.seldedex.support.update.service.intent.action.DIRECT_INSTALL",
                shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void failedDownloadIsRetriedAndLaterDefersThePrompts() throws Exception {
        AppStart.launch();
        runUpdateService();
        press(R.id.accept_btn);
        // After the reset only the config is given back to the server, so the download that was
        // just accepted fails and the failure prompt appears.
        AppStart.server.reset();
        AppStart.server.setConfig(config.toString());
        assertEquals(app.getString(R.string.download_failed), runUpdateService());
        press(R.id.accept_btn);
        assertEquals(app.getString(R.string.download_failed), runUpdateService());
        press(R.id.dismiss_btn);

        // Resuming is when prompts could come back. No started service and no showing dialog show
        // that the dismissal deferred them.
        AppStart.screen.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

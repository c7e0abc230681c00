package com.seldedex.android.support.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import com.seldedex.android.support.SupportTestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private static final String EXTRA = "com.seldedex.android.support.update.intent.extra.";
    private Context context;

    @Before
    public void setUp() throws Exception {
        SupportTestState.newProcess("localhost:9");
        context = RuntimeEnvironment.getApplication();
    }

    private void sendCheckResult(int version, long expiration) {
        Intent result = new Intent("com.seldedex.support.update.intent.action.UPDATE_CHECK_COMPLETE")
                .putExtra(EXTRA + "RESULT_SUCCESS", true)
                .putExtra(EXTRA + "LATEST_VERSION", version)
                .putExtra(EXTRA + "DOWNLOAD_URL", "http://localhost/app.apk")
                .putExtra(EXTRA + "CHECKSUM", "0123456789abcdef0123456789abcdef")
                .putExtra(EXTRA + "EXPIRATION_TIME", expiration)
                .putExtra(EXTRA + "CHECKED_TIME", System.currentTimeMillis());
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void checkResultIsStoredAndReadBackAfterRestart() throws Exception {
        UpdateManager.getInstance(context);
        sendCheckResult(5, System.currentTimeMillis() + 3_600_000L);

        SupportTestState.newProcess("localhost:9");
        UpdateManager restarted = UpdateManager.getInstance(context);
        assertEquals(5, restarted.latestVersionCode);
        assertEquals("http://localhost/app.apk", restarted.downloadUrl);
        assertTrue(restarted.updateAvailable);
        assertFalse(restarted.isUpdateCheckDue());
    }

    @Test
    public void pastExpirationGetsADayAheadAndOlderVersionIsNoUpdate() {
        UpdateManager manager = UpdateManager.getInstance(context);
        sendCheckResult(1, 1L);

        assertFalse(manager.updateAvailable);
        assertTrue(manager.expirationTime > System.currentTimeMillis() + 86_000_000L);
    }
}

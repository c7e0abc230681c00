/*
 * Applies the result of an update check to UpdateManager. A failed check only records the check
 * time. A complete result stores the version, URL, checksum, expiry and check time, recomputes
 * updateAvailable against the running version code, and saves. An interactive run then goes to
 * launchInteractive. An automatic run with an update opens a new funnel and starts the download;
 * any other automatic run ends through autoUpdateDone.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.seldedex.android.support.util.VersionInfo;

import java.util.UUID;

// BroadcastReceiver for the UPDATE_CHECK_COMPLETE action.
final class UpdateCheckReceiver extends BroadcastReceiver {

    final UpdateManager manager;

    UpdateCheckReceiver(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("UpdateCheckReceiver: Received Update Check Complete receiver. intent:" + intent);

        // No intent
        if (intent == null) return;

        // Wrong action
        if (!"com.seldedex.support.update.intent.action.UPDATE_CHECK_COMPLETE".equalsIgnoreCase(intent.getAction())) return;

        // Declare update request cycle complete either way
        manager.requestInProgress = false;

        handleResult(intent);
        // An automatic run ends with its check, failed or not, unless the check started a download
        if (manager.autoUpdateInProgress && !manager.requestInProgress) {
            manager.autoUpdateDone();
        }
    }

    private void handleResult(Intent intent) {
        // Handle a check failure
        if (!intent.getBooleanExtra("com.seldedex.android.support.update.intent.extra.RESULT_SUCCESS", false)) {
            // Write the new check time
            manager.lastCheckedTime = System.currentTimeMillis();
            // Saving the failure time stops the interval test in isUpdateCheckDue from firing
            // until the interval passes again. An expiry that has already passed still makes a
            // check due.
            manager.saveState();
            return;
        }

        // We know the check passed, so grab out the other extras
        int latestVersion = intent.getIntExtra("com.seldedex.android.support.update.intent.extra.LATEST_VERSION", 0);
        String downloadUrl = intent.getStringExtra("com.seldedex.android.support.update.intent.extra.DOWNLOAD_URL");
        String checksum = intent.getStringExtra("com.seldedex.android.support.update.intent.extra.CHECKSUM");
        long expirationTime = intent.getLongExtra("com.seldedex.android.support.update.intent.extra.EXPIRATION_TIME", 0);
        long checkedTime = intent.getLongExtra("com.seldedex.android.support.update.intent.extra.CHECKED_TIME", 0);

        // Every field must be present and positive or non-empty. If one is missing, the stored
        // state is left untouched and launchInteractive is skipped, so onReceive then ends any
        // automatic run.
        if (!(latestVersion > 0
                && downloadUrl != null
                && !downloadUrl.isEmpty()
                && checksum != null
                && !checksum.isEmpty()
                && expirationTime > 0
                && checkedTime > 0)) {
            // Incomplete result, so bail out
            return;
        }

        // Set a fallback expiration value if the given one already passed
        long expirationTimeToSet = expirationTime;
        long now = System.currentTimeMillis();
        // Example: an expiry one hour in the past becomes now plus one day, so isUpdateCheckDue
        // does not treat the fresh result as expired at once.
        if (expirationTime < now) {
            expirationTimeToSet = now + DateUtils.DAY_IN_MILLIS;
        }
        manager.expirationTime = expirationTimeToSet;

        manager.latestVersionCode = latestVersion;
        manager.downloadUrl = downloadUrl;
        manager.checksum = checksum;
        // The check time comes from the result extra, not from the local clock.
        manager.lastCheckedTime = checkedTime;
        // Update the flag if latest version is greater than the current version.
        manager.updateAvailable = (VersionInfo.getVersionCode(manager.context)) < manager.latestVersionCode;
        // updateAvailable is true only when the stored code is above the running one, for example
        // 41 against 40; an equal code clears it.
        manager.saveState();

        Log.d("UpdateCheckReceiver: Update Available:" + manager.updateAvailable);

        // We aren't doing an automatic update, so evaluate the interactive flow
        if (!manager.autoUpdateInProgress) {
            manager.launchInteractive();
        } else if (manager.updateAvailable) {
            // Start a new funnel for the automatic update
            FunnelTracker funnelTracker = FunnelTracker.getInstance();
            Context appContext = manager.context;
            // Storing a fresh id before tracking makes AUTO_INIT the first step of a new funnel
            // instead of a step in an earlier one.
            FunnelTracker.storeFunnelId(appContext, UUID.randomUUID().toString());
            funnelTracker.trackFunnelStep(appContext, "AUTO_INIT");
            // Download quietly; the install is prompted once the automatic run has ended
            manager.handleAction(5);
        }
    }
}

/*
 * Handles the local broadcast that ends an APK download and moves UpdateManager to its next state.
 * On failure it clears installReady. During an automatic run it then tracks the failure quietly
 * and ends the run; otherwise it sets downloadFailed for launchInteractive to report. On success
 * it stores the checksum, path and download time, saves them, and either ends the automatic run or
 * calls launchInteractive to prompt the install.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DownloadApkReceiver extends BroadcastReceiver {

    final UpdateManager manager;

    DownloadApkReceiver(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("DownloadAPKReceiver: Received Download APK Complete receiver. intent:" + intent);

        if ((intent == null)
                || !"com.seldedex.support.update.intent.action.UPDATE_DOWNLOAD_COMPLETE"
                .equalsIgnoreCase(intent.getAction())) {
            // No intent or not the download complete action
            // Do nothing
            return;
        }

        // Declare update request cycle complete either way
        manager.requestInProgress = false;

        // requestInProgress has to be cleared before launchInteractive is called, because that
        // method returns early while the flag is set. A missing success extra counts as a failure.
        if (!intent.getBooleanExtra("com.seldedex.android.support.update.intent.extra.RESULT_SUCCESS", false)) {
            manager.installReady = false;

            // Move manager to error funnel step
            if (manager.autoUpdateInProgress) {
                // Quietly track as to not interrupt user
                FunnelTracker.getInstance().onDownloadFailed(manager.context);
                manager.autoUpdateDone();
            } else {
                // Display an alert prompt that the download has failed
                manager.downloadFailed = true;
                manager.launchInteractive();
            }
            return;
        }

        manager.installReady = true;
        // We have retrieved the downloaded APK file.
        // Grab the checksum, the file path and the time it was downloaded at.
        manager.apkChecksum = intent.getStringExtra("com.seldedex.android.support.update.intent.extra.CHECKSUM");
        manager.apkPath = intent.getStringExtra("com.seldedex.android.support.update.intent.extra.APK_PATH");
        // A missing time extra becomes 0, which makes isDownloadDue report a download as due on
        // its next call.
        manager.lastDownloadTime = intent.getLongExtra(
                "com.seldedex.android.support.update.intent.extra.DOWNLOADED_TIME", 0);
        // Persist the above 3 things.
        manager.saveState();

        if (!manager.autoUpdateInProgress) {
            // Update State
            manager.launchInteractive();
        } else {
            manager.autoUpdateDone();
        }
    }
}

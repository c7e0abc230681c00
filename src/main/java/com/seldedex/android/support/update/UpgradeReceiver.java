/*
 * Maps the PackageInstaller status to the update flow's next step. Success becomes a local
 * UPDATE_INSTALL_COMPLETE broadcast, which InstallCompleteReceiver handles. A wait for user
 * confirmation is ignored. Every other status goes to FunnelTracker with the installer's message.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the result of a silent install (ACTION_UPDATE_DIRECT from the PackageInstaller session).
 */
public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status counts as STATUS_FAILURE, so an intent without it is reported as a
        // failed install.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_SUCCESS) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("com.seldedex.support.update.intent.action.UPDATE_INSTALL_COMPLETE"));
        } else if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
            FunnelTracker.getInstance().onInstallFailed(context,
                    intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        }
    }
}

/*
 * Dialog button handler that sends the user to the system app-details screen of the platform
 * download provider, which is named by its package in a package: URI.
 */
package com.seldedex.mobile.browser.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings page of the Download Manager, where it can be enabled again.
 */
public final class DownloadSettingsClickListener implements DialogInterface.OnClickListener {
    final DownloadHelper helper;
    final Activity activity;

    public DownloadSettingsClickListener(DownloadHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.android.providers.downloads"));
        // Launched from the activity passed in, so the settings screen opens in that activity's
        // task.
        activity.startActivity(intent);
    }
}

/*
 * Builds a package: URI from the activity's own package name and starts the application-details
 * settings screen with it when the view is tapped. The activity is used only for that name and to
 * start the intent.
 */
package com.seldedex.mobile.browser;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system settings page of this app, where a denied permission can be granted.
 */
final class OpenSettingsClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    OpenSettingsClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}

/*
 * Resolves a bare http view intent through the package manager to learn which app handles web
 * links by default; createIntent supplies the same intent for both the lookup and a launch.
 */
package com.seldedex.mobile.browser.defaultbrowser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/** Finds the default browser: the app that an http link opens in without asking. */
public final class DefaultBrowserResolver {

    /** An http link to view, startable from any context. */
    public static Intent createIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The default browser's package name, or "Error" when no app is the default. */
    public static String getDefaultPackage(Context context) {
        // MATCH_DEFAULT_ONLY limits the lookup to activities that accept implicit intents, which
        // are the ones a link click could start.
        ResolveInfo info = context.getPackageManager().resolveActivity(createIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        return info != null ? info.activityInfo.packageName : "Error";
    }
}

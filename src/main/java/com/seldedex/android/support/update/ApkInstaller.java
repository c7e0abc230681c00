/*
 * Installs a downloaded APK file by one of two routes and records which route was taken.
 * installSilently streams the file into a PackageInstaller session and commits it, with a
 * broadcast to UpgradeReceiver as the result callback. installWithIntent hands the file to the
 * system installer screen through a FileProvider URI. canSelfInstall is what callers use to choose
 * between the two. Both install methods write their route under install_method_actual in the
 * shared update preferences, and FunnelTracker later sends that value as "ufa".
 */
package com.seldedex.android.support.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.seldedex.android.support.util.IoUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
final class ApkInstaller {
    final Context appContext;
    private final PackageManager packageManager;
    private static ApkInstaller instance;

    /**
     * Get a singleton of {@link ApkInstaller}
     *
     * @param context context
     * @return singleton for ApkInstaller
     */
    public static ApkInstaller getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance, which holds
        // only the application context.
        if (instance == null) {
            instance = new ApkInstaller(context);
        }
        return instance;
    }

    private ApkInstaller(Context context) {
        appContext = context.getApplicationContext();
        packageManager = appContext.getPackageManager();
    }

    /**
     * Returning true only means the committed session was handed to the system; the install
     * outcome arrives later as the ACTION_UPDATE_DIRECT broadcast. Any exception, including a
     * missing file, closes the session, logs, reports DI_FAILED through FunnelTracker and returns
     * false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean installSilently(String apkPath) {
        // We can attempt to install silently on Lollipop phones using PackageInstaller (only works for system apps)
        appContext.getSharedPreferences("com.seldedex.support.update.manager.prefs",
                Context.MODE_PRIVATE).edit().putString("install_method_actual", "direct").apply();
        PackageInstaller.Session session = null;
        try {
            PackageInstaller packageInstaller = packageManager.getPackageInstaller();
            session = packageInstaller.openSession(packageInstaller.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)));
            File file = new File(apkPath);
            // If the path is not a regular file, 0 is declared here and the FileInputStream below
            // throws, so the catch returns false.
            long sizeBytes = file.isFile() ? file.length() : 0;

            InputStream in = new java.io.FileInputStream(apkPath);
            OutputStream out = null;
            try {
                out = session.openWrite("com_seldedex_mobile_update_session", 0, sizeBytes);
                byte[] buffer = new byte[65536];
                int c;
                // Used only for the log line after the copy.
                int total = 0;
                while ((c = in.read(buffer)) != -1) {
                    total += c;
                    out.write(buffer, 0, c);
                }
                // fsync persists the written bytes in the session before the commit; the stream is
                // closed only after this.
                session.fsync(out);
                Log.d("APK streamed: " + total + " bytes");
            } finally {
                // Both streams are closed whether the copy succeeded or threw; an exception still
                // propagates to the outer catch.
                IoUtils.closeQuietly(out);
                IoUtils.closeQuietly(in);
            }
            Intent callbackIntent = new Intent(appContext, UpgradeReceiver.class);
            callbackIntent.setAction("com.seldedex.android.support.update.ACTION_UPDATE_DIRECT");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    appContext, 21, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pendingIntent.getIntentSender());
            session.close();
            return true;
        } catch (Exception e) {
            // session is still null here if creating or opening it threw.
            IoUtils.closeQuietly(session);
            Log.e("Error during App install. e:" + e.getMessage());
            FunnelTracker.getInstance().onInstallFailed(appContext, e.getMessage());
        }
        return false;
    }

    @SuppressLint("SetWorldReadable")
    public final void installWithIntent(String apkPath) {
        // A null or empty path returns at once, before any install route is recorded.
        if (apkPath == null || apkPath.isEmpty()) return;

        // Last resort backup
        appContext.getSharedPreferences("com.seldedex.support.update.manager.prefs",
                Context.MODE_PRIVATE).edit().putString("install_method_actual", "android").apply();
        File fileDownloadLocation = new File(apkPath);
        // setReadable runs only when setExecutable reports success; both calls open the file to
        // all users rather than the owner alone.
        if (fileDownloadLocation.setExecutable(true, false)) {
            fileDownloadLocation.setReadable(true, false);
        }
        Intent promptInstallIntent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".updates", so it must match a declared
        // FileProvider, and the file must lie under one of its configured paths; otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".updates", fileDownloadLocation);
        promptInstallIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from the application context; the read grant
        // lets the installer open the content URI.
        promptInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            appContext.startActivity(promptInstallIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("Error during App install. e:" + e.getMessage());
        }
    }

    /**
     * True only for an app flagged system, updated system or privileged that also holds
     * INSTALL_PACKAGES, on API 21 or later where PackageInstaller exists. UpdateManager uses it to
     * choose the DIRECT_INSTALL service over the installer intent.
     */
    public final boolean canSelfInstall() {
        final ApplicationInfo applicationInfo = appContext.getApplicationInfo();

        // 0x40000000 is ApplicationInfo.FLAG_PRIVILEGED, which is not part of the public API
        final boolean privilegedSystemApp = (applicationInfo.flags & 0x40000000) != 0;
        final boolean systemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        final boolean updatedSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        final boolean hasPermission = packageManager.checkPermission(
                Manifest.permission.INSTALL_PACKAGES, appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        return (systemApp || updatedSystemApp || privilegedSystemApp)
                && hasPermission
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}

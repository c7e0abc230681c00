/*
 * Holds the state of the in-app update flow for the process and drives its check, download, prompt
 * and install stages. The constructor registers receivers for the update service's local
 * broadcasts and loads the last saved state. Those receivers write results back into the
 * package-private fields and then call saveState, launchInteractive or autoUpdateDone.
 * launchInteractive picks the next step from the state, and handleAction carries out the numbered
 * flow actions 0 to 7. requestInProgress and autoUpdateInProgress keep a new check from starting
 * while another request or automatic run is active.
 */
package com.seldedex.android.support.update;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.seldedex.android.support.SupportManager;
import com.seldedex.android.support.R;
import com.seldedex.android.support.util.PlayStoreChecker;
import com.seldedex.android.support.util.VersionInfo;

import java.io.File;
import java.util.UUID;

public final class UpdateManager {
    final Context context;
    private static UpdateManager instance;
    /**
     * latestVersionCode through lastDownloadTime are persisted by saveState and reloaded by the
     * constructor. The first five come from a check or from onUpdateFound; the last three come
     * from a successful download.
     */
    int latestVersionCode;
    String downloadUrl;
    String checksum;
    long expirationTime;
    long lastCheckedTime;
    String apkPath;
    String apkChecksum;
    long lastDownloadTime;
    /**
     * Neither flag is persisted. updateAvailable is recomputed from the stored version code on
     * creation; installReady starts false and is set once a download finishes or is found
     * unnecessary.
     */
    boolean updateAvailable;
    boolean installReady;

    UpdateListener updateListener;
    /**
     * Set when a check or download is sent to UpdateService and cleared by the receiver of its
     * result; while it is set, launchInteractive does nothing.
     */
    boolean requestInProgress;

    /**
     * Only a true result is cached, because the first call overwrites the stored version and a
     * second comparison would then return false.
     */
    private boolean wasUpdatedCached;
    private final BroadcastReceiver showInteractiveReceiver = new LaunchInteractiveReceiver(this);
    private final BroadcastReceiver updateCheckReceiver = new UpdateCheckReceiver(this);
    private final BroadcastReceiver downloadApkReceiver = new DownloadApkReceiver(this);
    private final BroadcastReceiver installCompleteReceiver = new InstallCompleteReceiver(this);
    private final BroadcastReceiver autoUpdateReceiver = new AutoCompleteReceiver(this);

    /**
     * Set for the checks that launchInteractive starts when the config has autoUpdate. While it is
     * true, results are handled quietly and onUpdateFound parks updates in the pending fields.
     */
    boolean autoUpdateInProgress;
    /**
     * Set by DownloadApkReceiver after a failed interactive download; while it is set,
     * launchInteractive reports the failure instead of prompting an install.
     */
    boolean downloadFailed;
    boolean pendingUpdate;
    String pendingDownloadUrl, pendingChecksum;

    final boolean debuggable;
    /**
     * Written by outside callers and by ActivityUpdateListener.detach; launchInteractive prompts
     * only while this is true.
     */
    public boolean inForeground;

    /**
     * Synchronized so that concurrent first calls still create a single instance, so the receivers
     * are registered only once.
     */
    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    private UpdateManager(Context cxt) {
        // The application context is kept because this singleton outlives any Activity.
        context = cxt.getApplicationContext();

        // LocalBroadcastManager delivers only broadcasts sent within this process to these
        // receivers.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // Register for the UPDATE_CHECK_COMPLETE intent
        broadcastManager.registerReceiver(updateCheckReceiver,
                new IntentFilter("com.seldedex.support.update.intent.action.UPDATE_CHECK_COMPLETE"));
        // Register for the UPDATE_DOWNLOAD_COMPLETE intent
        broadcastManager.registerReceiver(downloadApkReceiver,
                new IntentFilter("com.seldedex.support.update.intent.action.UPDATE_DOWNLOAD_COMPLETE"));
        // Register for the UPDATE_INSTALL_COMPLETE intent
        broadcastManager.registerReceiver(installCompleteReceiver,
                new IntentFilter("com.seldedex.support.update.intent.action.UPDATE_INSTALL_COMPLETE"));
        // Register for the UPDATE_AUTO_COMPLETE intent
        broadcastManager.registerReceiver(autoUpdateReceiver,
                new IntentFilter("com.seldedex.support.update.intent.action.UPDATE_AUTO_COMPLETE"));
        // Register for the ACTION_UPDATE_SHOW_INTERACTIVE intent
        broadcastManager.registerReceiver(showInteractiveReceiver,
                new IntentFilter("com.seldedex.support.update.intent.action.ACTION_UPDATE_SHOW_INTERACTIVE"));

        // Initialize the state from Shared Prefs
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.seldedex.support.update.manager.prefs",
                Context.MODE_PRIVATE);
        // The defaults of 0 make a fresh install look as if it was never checked and has already
        // expired, so isUpdateCheckDue is true on first use.
        latestVersionCode = sharedPreferences.getInt("latest_version_code", 0);

        downloadUrl = sharedPreferences.getString("download_url", "");
        checksum = sharedPreferences.getString("MD5_checksum", "");
        expirationTime = sharedPreferences.getLong("expiration_time", 0);
        lastCheckedTime = sharedPreferences.getLong("last_checked_time", 0);
        apkPath = sharedPreferences.getString("new_apk_filepath", "");
        apkChecksum = sharedPreferences.getString("new_apk_checksum", "");
        lastDownloadTime = sharedPreferences.getLong("last_download_time", 0);

        // Update Available condition
        updateAvailable = (VersionInfo.getVersionCode(context)) < latestVersionCode;

        // Record the current version for update tracking if none is stored yet
        SharedPreferences apnSupportSharedPrefs = context.getSharedPreferences(
                "APN_SUPPORT_PREFS", Context.MODE_PRIVATE);
        // Only the first run records a version here, which gives wasUpdated a baseline to compare
        // against later.
        if (apnSupportSharedPrefs.getInt("currentVersion", 0) == 0) {
            apnSupportSharedPrefs.edit().putInt("currentVersion", (VersionInfo.getVersionCode(context))).apply();
        }

        // Determine if debuggable flag is set
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * One apply writes all the persisted fields; SharedPreferences treats a null string as a
     * removal of that key.
     */
    final void saveState() {
        context.getSharedPreferences("com.seldedex.support.update.manager.prefs",
                Context.MODE_PRIVATE).edit()
                .putInt("latest_version_code", latestVersionCode)
                .putString("download_url", downloadUrl)
                .putString("MD5_checksum", checksum)
                .putLong("expiration_time", expirationTime)
                .putLong("last_checked_time", lastCheckedTime)
                .putString("new_apk_filepath", apkPath)
                .putString("new_apk_checksum", apkChecksum)
                .putLong("last_download_time", lastDownloadTime).apply();
    }

    /**
     * Determines whether a fresh check for update is needed. Please don't manually call this
     * method.
     *
     * @return true if a fresh check for update is needed
     */
    final boolean isUpdateCheckDue() {
        // Debug builds check every ten minutes and other builds once a day. Example: a release
        // build last checked at 09:00 has a check due after 09:00 the next day, or earlier once
        // expirationTime has passed.
        long checkIntervalMillis = debuggable ? 600000L : DateUtils.DAY_IN_MILLIS;
        long now = System.currentTimeMillis();
        if (now > lastCheckedTime + checkIntervalMillis) {
            return true;
        }
        if (now > expirationTime) {
            return true;
        }
        return false;
    }

    /**
     * Determine whether a fresh download is needed. Please don't manually call this method.
     *
     * @return true if the item should be downloaded
     */
    final boolean isDownloadDue() {
        // Nothing to download without an available update
        if (!updateAvailable) return false;

        // A download is due when the last one is older than ten minutes in debug builds or a week
        // otherwise, when the checked checksum differs from the downloaded APK's, or when the APK
        // file is missing.
        long downloadInterval = debuggable
                ? 600000L
                : DateUtils.WEEK_IN_MILLIS;
        long now = System.currentTimeMillis();
        if (lastDownloadTime + downloadInterval < now) return true;
        // The case-insensitive comparison lets digests that differ only in letter case match.
        if (checksum != null && !checksum.equalsIgnoreCase(apkChecksum)) return true;
        //noinspection RedundantIfStatement
        if (apkPath != null && !new File(apkPath).exists()) return true;
        return false;
    }

    /**
     * True if the user deferred within the last day, or within the last minute in debug builds; a
     * deferral time never stored reads as 0 and gives false.
     */
    private boolean wasDeferredRecently() {
        long postponeDeltaMillis = debuggable ?
                DateUtils.MINUTE_IN_MILLIS : DateUtils.DAY_IN_MILLIS;

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.seldedex.support.update.manager.prefs",
                Context.MODE_PRIVATE);
        long lastDefer = sharedPreferences.getLong("last_update_prompt_defer_time", 0L);
        if (lastDefer + postponeDeltaMillis < System.currentTimeMillis()) {
            return false;
        }

        return true;
    }

    // Send the intent to the update service.
    private void startDownloadIfNeeded() {
        // When no download is due, the existing APK is reused and launchInteractive moves straight
        // to the install prompt.
        if (updateAvailable) {
            if (isDownloadDue()) {
                Intent downloadApkIntent = new Intent(context, UpdateService.class);
                downloadApkIntent.setAction("com.seldedex.support.update.service.intent.action.DOWNLOAD_APK");
                downloadApkIntent.putExtra("com.seldedex.android.support.update.intent.extra.LATEST_VERSION",
                        latestVersionCode);
                downloadApkIntent.putExtra("com.seldedex.android.support.update.intent.extra.DOWNLOAD_URL", downloadUrl);
                downloadApkIntent.putExtra("com.seldedex.android.support.update.intent.extra.CHECKSUM", checksum);
                context.startService(downloadApkIntent);
                // DownloadApkReceiver clears this again when the service reports its result.
                requestInProgress = true;
            } else {
                // Do not need to download, so move into the next stage: Install ready
                installReady = true;
                launchInteractive();
            }
        }
    }

    /**
     * Checks are tried first: one starts if due, unless the config's leanplumUpdates is set.
     * Otherwise the method stops if no update is available, reports a failed download, prompts an
     * install if the APK is ready, or else announces the update. Listener callbacks are posted to
     * the main looper, so they run on the main thread whichever thread calls this.
     */
    public final void launchInteractive() {
        if (autoUpdateInProgress || requestInProgress || wasDeferredRecently() || !inForeground) {
            Log.d("launchInteractive: mAutoUpdateInProgress:" + autoUpdateInProgress);
            Log.d("launchInteractive: mRequestInProgress:" + requestInProgress);
            Log.d("launchInteractive: didUserSayLater:" + wasDeferredRecently());
            Log.d("launchInteractive: app not in foreground:" + !inForeground);
            // Skip the prompt while an update is running, after a recent deferral
            // or while the app is in the background.
            return;
        }

        // getInstance is called before the static getAppConfig is read; the same order is used
        // wherever this class reads the config.
        SupportManager.getInstance(context, null);
        boolean leanplumManaged = SupportManager.getAppConfig().leanplumUpdates;

        if (!leanplumManaged && isUpdateCheckDue()) {
            // Start update request
            Intent checkUpdateIntent = new Intent(context, UpdateService.class);
            checkUpdateIntent.setAction("com.seldedex.support.update.service.intent.action.CHECK_UPDATE");
            // The autoUpdate flag is captured when the check starts, so the receivers treat this
            // whole cycle as automatic.
            autoUpdateInProgress = SupportManager.getAppConfig().autoUpdate;
            context.startService(checkUpdateIntent);
            requestInProgress = true;
        } else {
            if (!updateAvailable) {
                // No update available, so fall out
                Log.d("Update Listener state : " + (updateListener != null));
                Log.d("Latest Version Code   : " + latestVersionCode);
                Log.d("Download URL          : " + downloadUrl);
                Log.d("MD5 Check sum         : " + checksum);
                Log.d("Expiraiton time       : " + expirationTime);
                Log.d("Last checked time     : " + lastCheckedTime);
                Log.d("New APK File path     : " + apkPath);
                Log.d("New APK Check sum     : " + apkChecksum);
                Log.d("Last downloaded time  : " + lastDownloadTime);
                Log.d("Is Update Available   : " + updateAvailable);
                Log.d("Is Install Ready      : " + installReady);
                return;
            }

            // If the download failed in the background, notify the listener
            if (downloadFailed) {
                // With no listener attached the failure is only logged, and downloadFailed stays
                // set for a later call.
                if (updateListener == null) {
                    Log.d("notifyDownloadFailed: mUpdateListener:" + updateListener);
                } else {
                    new Handler(Looper.getMainLooper()).post(new DownloadFailedRunnable(this));
                }
            } else {
                // The APK is downloaded, so prompt the user to install.
                if (installReady) {
                    // Only insist every so often
                    boolean prompt = false;
                    // Only a prompt counted here updates the stored prompt time, so the throttle
                    // counts from the last counted prompt. With prompt true and no listener, the
                    // time is still recorded.
                    boolean prompted = true;
                    long installPromptIntervalMillis = debuggable ?
                            DateUtils.MINUTE_IN_MILLIS :
                            DateUtils.HOUR_IN_MILLIS;
                    SharedPreferences sharedPreferences = context.getSharedPreferences(
                            "com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE);
                    long lastInstallPrompt =
                            sharedPreferences.getLong("last_install_prompt_time", 0L);
                    // Example in a release build: after a prompt at 10:00, prompt becomes true
                    // only after 11:00.
                    if (lastInstallPrompt + installPromptIntervalMillis <
                            System.currentTimeMillis()) {
                        prompt = true;
                    }

                    ApkInstaller apkInstaller = ApkInstaller.getInstance(context);
                    // A self-installing app only notifies the listener through
                    // InstallReadyRunnable; other apps open the system installer directly below.
                    if (apkInstaller.canSelfInstall()) {
                        if (prompt) {
                            if (updateListener == null) {
                                Log.d("notifyInstallReady: mUpdateListener:" + updateListener);
                            } else {
                                new Handler(Looper.getMainLooper()).post(new InstallReadyRunnable(this));
                            }
                        } else {
                            prompted = false;
                        }
                    } else { // Can't install silently
                        // Check if we have non-play app install enabled
                        boolean nonPlayEnabled = false;
                        if (Settings.Secure.getInt(context.getContentResolver(),
                                Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
                            nonPlayEnabled = true;
                        }
                        // Prompt again whenever the setting changed since the last prompt
                        boolean mustInstallFromInstaller =
                                sharedPreferences.getBoolean("is_non_play_app_allowed",
                                        false) != nonPlayEnabled;

                        // Example: a stored false while the setting now reads 1 opens the
                        // installer at once, regardless of the hourly throttle. The new value is
                        // stored, so the next call is throttled again.
                        if (mustInstallFromInstaller || prompt) {
                            sharedPreferences.edit().putBoolean("is_non_play_app_allowed",
                                    nonPlayEnabled).apply();
                            apkInstaller.installWithIntent(apkPath);
                        } else {
                            prompted = false;
                        }
                    }

                    // Remember when the user was last prompted
                    if (prompted) {
                        sharedPreferences.edit().putLong("last_install_prompt_time",
                                System.currentTimeMillis()).apply();
                    }
                } else {
                    // With leanplumUpdates set, the update-available callback is never sent.
                    if (leanplumManaged) {
                        // No interactive dialogs for this app
                        return;
                    }

                    if (updateListener == null) {
                        Log.d("notifyUpdateAvailable: mUpdateListener:" + updateListener);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new UpdateAvailableRunnable(this));
                    }
                }
            }
        }
    }

    // Ends an automatic update run; AutoCompleteReceiver then takes up an update found meanwhile.
    final void autoUpdateDone() {
        // Sent through LocalBroadcastManager to the AutoCompleteReceiver registered in the
        // constructor.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.seldedex.support.update.intent.action.UPDATE_AUTO_COMPLETE"));
    }

    /**
     * During an automatic run, the URL and checksum are only parked in the pending fields.
     * Otherwise they replace the stored ones, the check time is reset, and handleAction(1) starts
     * the update at once; latestVersionCode is left unchanged.
     */
    public final void onUpdateFound(String downloadUrl, String checksum) {
        if (autoUpdateInProgress) {
            pendingUpdate = true;
            pendingDownloadUrl = downloadUrl;
            pendingChecksum = checksum;
        } else {
            pendingUpdate = false;

            this.updateAvailable = true;
            this.downloadUrl = downloadUrl;
            this.checksum = checksum;

            this.lastCheckedTime = System.currentTimeMillis();
            saveState();

            // A new version is available, so start the update
            handleAction(1);
        }
    }

    /**
     * Carries out one numbered step of the flow. 0 opens a funnel at the first prompt, 1 accepts
     * and updates through the store or a download, 2 defers, 3 tracks the install prompt, 4
     * installs the downloaded APK, 5 starts a due download, 6 tracks a failed download, and 7
     * completes the update. Any other value does nothing.
     */
    public final void handleAction(int action) {
        switch (action) {
            case 0: {
                // Start a new funnel since the user sees the first prompt now
                FunnelTracker funnelTracker = FunnelTracker.getInstance();
                FunnelTracker.storeFunnelId(context, UUID.randomUUID().toString());
                funnelTracker.trackFunnelStep(context, "PROMPT");
                break;
            }
            case 1: {
                // Initiate the update, through Google Play when configured or installed from there
                FunnelTracker.getInstance().trackFunnelStep(context, "ACCEPT");
                SupportManager.getInstance(context, null);
                boolean usePlayStore = SupportManager.getAppConfig().usePlayStore;
                if (!usePlayStore) {
                    String installPackageName = context.getPackageManager()
                            .getInstallerPackageName(context.getPackageName());
                    // Either installer package name counts as an install from the store, so the
                    // store route is taken even without usePlayStore.
                    usePlayStore = "com.android.vending".equals(installPackageName)
                            || "com.google.market".equals(installPackageName);
                }
                // Without an available store app, the code falls through to the direct download.
                if (usePlayStore && PlayStoreChecker.isAvailable(context)) {
                    ApkInstaller apkInstaller = ApkInstaller.getInstance(context);
                    apkInstaller.appContext.getSharedPreferences("com.seldedex.support.update.manager.prefs",
                            Context.MODE_PRIVATE).edit().putString(
                            "install_method_actual", "play").apply();
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setData(Uri.parse("market://details?id=" +
                            apkInstaller.appContext.getPackageName()));
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // A failed launch is only logged, and the download route is not tried.
                        apkInstaller.appContext.startActivity(installIntent);
                    } catch (Exception e) {
                        Log.e("installAPKGooglePlayStoreMethod: Error launching Playstore" +
                                " update. e:" + e.getMessage());
                    }
                    break;
                }
                startDownloadIfNeeded();
                break;
            }
            case 3:
                // Move funnel to next step
                FunnelTracker.getInstance().trackFunnelStep(context, "INSTALL_PROMPT");
                break;
            case 2: {
                // Record the deferral and close the funnel
                FunnelTracker funnelTracker = FunnelTracker.getInstance();
                funnelTracker.trackFunnelStep(context, "DEFER");
                FunnelTracker.storeFunnelId(context, null);
                this.context.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putLong("last_update_prompt_defer_time", System.currentTimeMillis())
                        .apply();
                break;
            }
            case 4: {
                // This flag makes step 7 relaunch the app after the install instead of posting a
                // notification.
                context.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE)
                        .edit().putBoolean("install_interactive", true).apply();
                ApkInstaller apkInstaller = ApkInstaller.getInstance(context);
                String pathToInstall = apkPath;
                // Self-installing apps go through UpdateService's DIRECT_INSTALL action; others
                // get the system installer screen.
                if (apkInstaller.canSelfInstall()) {
                    Intent installIntent =
                            new Intent(apkInstaller.appContext, UpdateService.class);
                    installIntent.setAction("com.seldedex.support.update.service.intent.action.DIRECT_INSTALL");
                    installIntent.putExtra("com.seldedex.android.support.update.intent.extra.APK_PATH", pathToInstall);
                    apkInstaller.appContext.startService(installIntent);
                } else {
                    // Prompt to install with intent
                    apkInstaller.installWithIntent(pathToInstall);
                }
                break;
            }
            case 5:
                startDownloadIfNeeded();
                break;
            case 6:
                FunnelTracker.getInstance().onDownloadFailed(context);
                break;
            case 7: {
                // Close the funnel and mark the completed update
                FunnelTracker funnelTracker = FunnelTracker.getInstance();
                funnelTracker.trackFunnelStep(context, "COMPLETE");
                FunnelTracker.storeFunnelId(context, null);
                // Flags the completed update in APN_SUPPORT_PREFS after the funnel is closed.
                context.getSharedPreferences("APN_SUPPORT_PREFS",
                        Context.MODE_PRIVATE).edit().putBoolean(
                        "update_complete_pending", true).apply();

                // Update happened, relaunch if required or show the notification
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE);
                // Relaunch
                if (sharedPreferences.getBoolean("install_interactive", false)) {
                    // Cleared before relaunching, so a later completion without an interactive
                    // install shows the notification instead.
                    sharedPreferences.edit().putBoolean("install_interactive", false).apply();
                    PackageManager packageManager = context.getPackageManager();
                    SupportManager.getInstance(context, null);
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(SupportManager.getApplicationId());
                    if (launchIntent != null) {
                        try {
                            context.startActivity(launchIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("Unable to launch the app. e:" + e.getMessage());
                        }
                    }
                } else {
                    // Launch notification
                    UpdateNotification updateNotification = new UpdateNotification(context);

                    // Construct a PendingIntent that will launch the app on click of the notification
                    Context mContext = updateNotification.context;
                    SupportManager.getInstance(mContext, null);
                    Intent launchIntent = mContext.getPackageManager()
                            .getLaunchIntentForPackage(SupportManager.getApplicationId());
                    // FLAG_IMMUTABLE keeps the launch intent unchanged by whoever fires it.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

                    // Set the contents of the notification
                    NotificationCompat.Builder builder = updateNotification.builder
                            .setContentText(updateNotification.contentText)
                            .setContentTitle(updateNotification.context.getString(R.string.update_notification_title));

                    // Set priority so that it pops up
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    builder.setContentIntent(pendingIntent);

                    android.app.Notification notification = updateNotification.builder.build();
                    // The fixed notification id means a later completion replaces an earlier
                    // notice instead of adding another one.
                    updateNotification.notificationManager.notify(999, notification);
                }
                // Both flags are reset so launchInteractive no longer prompts for the version that
                // has just been installed.
                updateAvailable = false;
                installReady = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Compares the running version code with the one in APN_SUPPORT_PREFS and stores the running
     * code. Example: stored 40 and running 41 returns true and stores 41; a second call would then
     * compare 41 with 41, which is why a true result is cached.
     */
    public final boolean wasUpdated() {
        if (wasUpdatedCached) {
            return true;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("APN_SUPPORT_PREFS",
                Context.MODE_PRIVATE);
        int oldVersion = sharedPreferences.getInt("currentVersion", 0);
        int newVersion = VersionInfo.getVersionCode(context);
        if (newVersion != oldVersion) {
            sharedPreferences.edit().putInt("currentVersion", newVersion).apply();
        }

        // True only if a previous version was recorded and the running version differs from it
        wasUpdatedCached = (oldVersion > 0 && newVersion != oldVersion);
        Log.v("wasUpdated: " + wasUpdatedCached);
        return wasUpdatedCached;
    }
}

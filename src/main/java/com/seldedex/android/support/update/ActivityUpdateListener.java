/*
 * Adapts UpdateManager callbacks to an Activity. Constructing it makes it the manager's single
 * listener, and each callback reaches the matching abstract handler only while activityRef is set
 * and its Activity still exists. detach() clears the reference and marks the manager as not in
 * foreground, which makes launchInteractive return before prompting.
 */
package com.seldedex.android.support.update;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ActivityUpdateListener implements UpdateListener {

    /**
     * Weak, so the manager singleton that holds this listener never keeps a finished Activity
     * alive; it is null until something assigns it.
     */
    public WeakReference<Activity> activityRef;
    public final UpdateManager updateManager;

    public ActivityUpdateListener(Context context) {
        updateManager = UpdateManager.getInstance(context);
        updateManager.updateListener = this;
    }

    @Override
    public final void onUpdateAvailable() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                handleUpdateAvailable(activity);
            }
        }
    }

    @Override
    public final void onDownloadFailed() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                handleDownloadFailed(activity);
            }
        }
    }

    @Override
    public final void onInstallReady() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                handleInstallReady(activity);
            }
        }
    }

    public abstract void handleUpdateAvailable(Activity activity);

    public abstract void handleDownloadFailed(Activity activity);

    public abstract void handleInstallReady(Activity activity);

    public void detach() {
        updateManager.inForeground = false;
        activityRef.clear();
        activityRef = null;
    }
}

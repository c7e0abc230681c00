package com.seldedex.android.support.update;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ActivityUpdateListener implements UpdateListener {

    public WeakReference<Activity> activityRef;
    public final UpdateManager updateManager;

    public ActivityUpdateListener(Context context) {
        updateManager = UpdateManager.getInstance(context);
        updateManager.updateListener = this;
    }

    @Override
    public final void onStart() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                handleStart(activity);
            }
        }
    }

    @Override
    public final void onResume() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                handleResume(activity);
            }
        }
    }

    @Override
    public final void onPause() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                handlePause(activity);
            }
        }
    }

    public abstract void handleStart(Activity activity);

    public abstract void handleResume(Activity activity);

    public abstract void handlePause(Activity activity);

    public void detach() {
        updateManager.inForeground = false;
        activityRef.clear();
        activityRef = null;
    }
}

/*
 * Runs once per process before any activity. It fills a map with build values: build type, version
 * name, application id, app name, server app name, and the configuration, tracking and update
 * URLs. It stores that map in ConfigOverrides.overrides, starts SupportManager, and attaches
 * UsageTracker as the Analytics event listener.
 */
package com.seldedex.mobile.browser;

import android.app.Application;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.ConfigOverrides;
import com.seldedex.android.support.SupportManager;
import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.multilaser.BuildConfig;
import com.seldedex.mobile.browser.multilaser.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The start of the app's process: hands the build settings to the support library, starts it and
 * has the usage statistics see its events.
 */
public class BrowserApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Map<String, String> overrides = new HashMap<>();
        overrides.put("BUILD_TYPE", BuildConfig.BUILD_TYPE);
        overrides.put("VERSION_NAME", BuildConfig.VERSION_NAME);
        overrides.put("APPLICATION_ID", BuildConfig.APPLICATION_ID);
        overrides.put("appName", getString(R.string.app_name));
        overrides.put("serverAppName", BuildConfig.SERVER_APP_NAME);
        overrides.put("configurationURL", BuildConfig.CONFIGURATION_URL);
        overrides.put("trackingURL", BuildConfig.TRACKING_URL);
        overrides.put("appUpdateURL", BuildConfig.APP_UPDATE_URL);
        // Assigned before SupportManager.getInstance is called, so the values are in place when it
        // starts.
        ConfigOverrides.overrides = overrides;
        SupportManager.getInstance(this, null);
        // Passing the Application means that, if this call creates Analytics, SessionTracker is
        // registered. Events logged before this line reach no listener.
        Analytics.getInstance(this).setEventListener(UsageTracker.getInstance());
    }
}

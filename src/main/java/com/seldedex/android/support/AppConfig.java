package com.seldedex.android.support;

/**
 * The update flags of the application configuration.
 */
public class AppConfig {
    public boolean leanplumUpdates;
    public boolean usePlayStore;
    public boolean autoUpdate;
}

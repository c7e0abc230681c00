/*
 * Checks that a cached config holding only a partner code and update flags still gives usable
 * defaults. The JSON is written to the default shared preferences before SupportManager is
 * created, so the AppConfig instance read next is built from that cache. Each section the cache
 * lacks then reads as null, the caller's fallback, false, or an empty component list.
 */
package com.seldedex.mobile.browser.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.seldedex.android.support.SupportManager;
import com.seldedex.android.support.SupportTestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        SupportTestState.standIn();
        SupportTestState.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void missingSectionsFallBack() {
        // This must run before SupportManager.getInstance below, or the cached config would not be
        // what AppConfig is built from.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cached_config",
                "{\"ocode\":\"p1\",\"update\":{\"leanplumUpdates\":false,\"usePlayStore\":false,\"autoUpdate\":false}}").apply();
        SupportManager.getInstance(context, null);
        AppConfig config = AppConfig.getInstance();

        assertEquals("p1", config.partner.partnerCode);
        assertNull(config.getSearchUrl());
        assertNull(config.getDefaultHomepage());
        assertNull(config.getDefaultBookmarks());
        assertNull(config.settings.getJsonObject("bookmarks"));
        // The homepage section is absent, so both getString and getAdUnitName return the default
        // the caller passes in.
        assertEquals("never", config.getString("homepage", "useHomepage", "never"));
        assertEquals("fallback", config.getAdUnitName("appsWall", "fallback"));
        assertFalse(config.getBoolean("consentRequired"));
        assertFalse(config.isEnabled("notification"));
        assertTrue(config.getComponents("speedDial").isEmpty());
    }
}

/*
 * Robolectric tests of how SupportManager starts up. They check how its AppConfig is chosen from
 * the bundled asset, from a cached server config in the default SharedPreferences, or from a saved
 * partner response. They also check how the partner id and config URL are derived, and how a
 * refresh against StandInServer replaces or keeps the config. Each test first resets the shared
 * server and forgets the static singletons through SupportTestState, so every getInstance call
 * starts as a new process would and reads only the preference keys the test wrote before it.
 */
package com.seldedex.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.seldedex.mobile.browser.DataTestState;
import com.seldedex.standin.StandInServer;

import com.seldedex.android.support.update.UpdateManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SupportManagerTest {
    private Context context;
    private SharedPreferences prefs;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SupportTestState.standIn();
        SupportTestState.newProcess();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void firstStartBuildsConfigFromAsset() {
        SupportManager.getInstance(context, null);

        AppConfig config = SupportManager.getAppConfig();
        // With no cached_config in the preferences, these are the values the test expects from the
        // asset alone.
        assertFalse(config.usePlayStore);
        assertFalse(config.leanplumUpdates);
        assertEquals("", config.ocode);
    }

    @Test
    public void cachedServerConfigWinsOverAsset() {
        // The cached string is written before getInstance, so it is present when the config is
        // built; usePlayStore and autoUpdate are on here, which is how the assertions tell this
        // source from the asset.
        prefs.edit().putString("cached_config",
                "{\"ocode\":\"srv\",\"update\":{\"leanplumUpdates\":false,\"usePlayStore\":true,\"autoUpdate\":true}}").apply();

        SupportManager.getInstance(context, null);

        AppConfig config = SupportManager.getAppConfig();
        assertTrue(config.usePlayStore);
        assertTrue(config.autoUpdate);
        assertEquals("srv", config.ocode);
    }

    @Test
    public void corruptCachedConfigFallsBackToAsset() {
        prefs.edit().putString("cached_config", "{\"ocode\":").apply();
        // The static appConfig is cleared as well as the instance, so the config is rebuilt from
        // the truncated JSON rather than kept from earlier; parsing it must not throw, and the
        // asset's ocode is expected instead.
        SupportManager.appConfig = null;

        SupportManager.getInstance(context, null);

        assertEquals("", SupportManager.getAppConfig().ocode);
    }

    @Test
    public void subIdTargetingInAnyCasingTargetsAll() {
        Map<String, String> params = new HashMap<>();
        // The value is mixed case, and the test expects the config URL's target query parameter to
        // be the JSON object that targets all, not a filter by sub id.
        params.put("targeting", "subId");
        SupportManager.getInstance(context, params);

        assertEquals("{\"all\":\"true\"}", Uri.parse(SupportManager.getConfigURL()).getQueryParameter("target"));
    }

    /** A partner entry that lacks fields is passed over. */
    @Test
    public void savedWebResponseOverlaysPartnerOcodeOnce() {
        // The stored id is lower case and every entry's id is upper case, so the test expects the
        // lookup to ignore case. Only the third entry has an ocode and matches Build.MANUFACTURER
        // and Build.DEVICE, so "mine" must win. The second entry is skipped because its device
        // fields name another device.
        prefs.edit().putString("partner_id", "acme")
                .putString("last_web_response", "{\"configJson\":{\"partners\":[{\"id\":\"ACME\"},"
                        + "{\"id\":\"ACME\",\"ocode\":\"other\",\"device_manufacturer\":\"x\",\"device_model\":\"y\"},"
                        + "{\"id\":\"ACME\",\"ocode\":\"mine\",\"device_manufacturer\":\"" + Build.MANUFACTURER
                        + "\",\"device_model\":\"" + Build.DEVICE + "\"}]}}").apply();

        SupportManager.getInstance(context, null);

        assertEquals("mine", SupportManager.getAppConfig().ocode);
        // The saved response is removed once applied, so the overlay is not applied again on the
        // next start.
        assertNull(prefs.getString("last_web_response", null));
    }

    @Test
    public void partnerIdComesFromReferrerThenStoredReferrerThenOemIdThenStoredThenDefault() {
        // getPartnerId is called again after each preference change on the same instance, so it
        // reads its sources on every call. Each step adds a source that ranks higher: oemId from
        // the params, then partner_id_from_ref, then the pid parameter of install_referrer_str.
        Map<String, String> params = new HashMap<>();
        params.put("oemId", "oem");
        SupportManager.getInstance(context, params);
        assertEquals("oem", SupportManager.getPartnerId());

        prefs.edit().putString("partner_id_from_ref", "stored-ref").apply();
        assertEquals("stored-ref", SupportManager.getPartnerId());

        prefs.edit().putString("install_referrer_str", "utm_source=x&pid=referred").apply();
        assertEquals("referred", SupportManager.getPartnerId());

        prefs.edit().remove("install_referrer_str").remove("partner_id_from_ref").apply();
        // oemId is removed from the same map that was passed to getInstance, and the next
        // assertion expects the lookup to see it gone and fall through to partner_id.
        params.remove("oemId");
        prefs.edit().putString("partner_id", "saved").apply();
        assertEquals("saved", SupportManager.getPartnerId());

        prefs.edit().remove("partner_id").apply();
        assertEquals("default", SupportManager.getPartnerId());
    }

    @Test
    public void staleConfigIsFetchedCachedAndRebuiltAndAFailedFetchKeepsIt() throws Exception {
        String served = "{\"ocode\":\"fresh\",\"update\":{\"leanplumUpdates\":false,\"usePlayStore\":true,\"autoUpdate\":false}}";
        // With no cached config and no last_refresh_time, getInstance is expected to start a
        // refresh; awaitRefresh waits for it before the rebuilt config, the raw cached body and
        // the refresh time are checked.
        server.setConfig(served);

        SupportManager.getInstance(context, null);
        SupportTestState.awaitRefresh();

        assertEquals("fresh", SupportManager.getAppConfig().ocode);
        assertTrue(SupportManager.getAppConfig().usePlayStore);
        assertEquals(served, prefs.getString("cached_config", null));
        assertTrue(prefs.getLong("last_refresh_time", 0) > 0);

        // An unparsable body on a forced refresh must still clear refreshInProgress and leave the
        // previous config and its ocode in place.
        server.setConfig("not json");
        SupportManager.forceRefresh();
        SupportTestState.awaitRefresh();

        assertFalse(SupportManager.refreshInProgress);
        assertEquals("fresh", SupportManager.getAppConfig().ocode);
    }

    @Test
    public void updateFunnelEventReachesTrackingServerWithItsParameters() throws Exception {
        SupportManager.getInstance(context, null);

        UpdateManager.getInstance(context).handleAction(0);

        // The event reaches the server asynchronously, so its list is polled before the first
        // entry is read for its parameters.
        DataTestState.await(() -> !server.events().isEmpty());
        Map<String, String> event = server.events().get(0);
        assertEquals("ApplicationUpdateStep", event.get("event"));
        assertEquals("PROMPT", event.get("funnelStep"));
        assertEquals("native", event.get("um"));
        assertEquals("interactive", event.get("umc"));
        assertFalse(event.get("funnelId").isEmpty());
    }
}

package com.seldedex.mobile.browser.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seldedex.mobile.browser.DataTestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserPreferencesTest {
    private Context context;
    private BrowserPreferences prefs;

    @Before
    public void setUp() throws Exception {
        DataTestState.newProcess();
        context = RuntimeEnvironment.getApplication();
        prefs = BrowserPreferences.getInstance(context);
    }

    @Test
    public void defaultsOfAFirstStart() {
        assertTrue(prefs.isRestoreEnabled());
        assertFalse(prefs.isConsentAccepted());
        assertEquals("never", prefs.getStartupMode());
        assertEquals(0, prefs.getSearchEngineIndex());
        assertTrue(prefs.isCookiesAllowed());
        assertTrue(prefs.isCardEnabled("bookmark"));
        assertTrue(prefs.getCardOrder("speedDial").isEmpty());
    }

    @Test
    public void cardOrderIsKeptAndItsChangeIsWhereTheStartPageReadsIt() {
        prefs.setCardOrder("speedDial", Arrays.asList("recent", "bookmark"));
        prefs.setCardOrderChanged("speedDial", true);

        List<String> order = BrowserPreferences.getInstance(context).getCardOrder("speedDial");
        assertEquals(Arrays.asList("recent", "bookmark"), order);
        order.remove(0);
        assertTrue(context.getSharedPreferences("settings", 0).getBoolean("speedDialcardOrderedChanged", false));
    }
}

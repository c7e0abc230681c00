/*
 * Checks one rotation case: after SupportTestState.standIn(), it builds the tab switcher,
 * recreates it as a rotation would, and reads the incognito flag of each TabSwitcherFragment in
 * the fragment manager's order. The expected "false true " means the normal page comes first and
 * the incognito page keeps its flag through the recreation.
 */
package com.seldedex.mobile.browser.tabs;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.seldedex.android.support.SupportTestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabSwitcherScreenTest {
    @Test
    public void theTabSwitchersIncognitoPageStaysIncognitoAfterARotation() throws Exception {
        SupportTestState.standIn();
        ActivityController<TabSwitcherActivity> switcher = Robolectric.buildActivity(TabSwitcherActivity.class).setup();
        switcher.recreate();
        StringBuilder pages = new StringBuilder();
        for (Fragment page : switcher.get().getSupportFragmentManager().getFragments()) {
            // Every fragment must be a TabSwitcherFragment, or the cast throws ClassCastException.
            pages.append(((TabSwitcherFragment) page).incognito).append(' ');
        }
        assertEquals("false true ", pages.toString());
    }
}

package com.seldedex.mobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.seldedex.android.support.SupportTestState;
import com.seldedex.mobile.browser.bookmarks.BookmarkActivity;
import com.seldedex.mobile.browser.savedpages.SavedPagesActivity;
import com.seldedex.mobile.browser.settings.ManageCardsActivity;
import com.seldedex.mobile.browser.settings.SettingsActivity;
import com.seldedex.mobile.browser.tabs.TabSwitcherActivity;
import com.seldedex.mobile.browser.tabs.TabSwitcherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {
    private static void start(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.getSimpleName(), activity.isFinishing());
    }

    @Test
    public void everyScreenStarts() throws Exception {
        SupportTestState.standIn();
        start(MainActivity.class);
        start(IncognitoActivity.class);
        start(BookmarkActivity.class);
        start(SettingsActivity.class);
        start(SavedPagesActivity.class);
        start(ManageCardsActivity.class);
        start(TabSwitcherActivity.class);
    }

    @Test
    public void theTabSwitchersIncognitoPageStaysIncognitoAfterARotation() throws Exception {
        SupportTestState.standIn();
        ActivityController<TabSwitcherActivity> switcher = Robolectric.buildActivity(TabSwitcherActivity.class).setup();
        switcher.recreate();
        StringBuilder pages = new StringBuilder();
        for (Fragment page : switcher.get().getSupportFragmentManager().getFragments()) {
            pages.append(((TabSwitcherFragment) page).incognito).append(' ');
        }
        assertEquals("false true ", pages.toString());
    }
}

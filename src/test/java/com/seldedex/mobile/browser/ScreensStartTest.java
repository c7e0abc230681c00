package com.seldedex.mobile.browser;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.seldedex.android.support.SupportTestState;
import com.seldedex.mobile.browser.bookmarks.BookmarkActivity;
import com.seldedex.mobile.browser.savedpages.SavedPagesActivity;
import com.seldedex.mobile.browser.settings.ManageCardsActivity;
import com.seldedex.mobile.browser.settings.SettingsActivity;
import com.seldedex.mobile.browser.tabs.TabSwitcherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}

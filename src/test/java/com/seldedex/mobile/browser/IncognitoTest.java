/*
 * Checks that an incognito screen keeps tabs of its own, records no history and turns cookies off
 * while it browses, and that browsing on the regular screen turns them back on. The browse helper
 * types an address and then finishes the page by hand, because Robolectric's WebView loads
 * nothing.
 */
package com.seldedex.mobile.browser;

import static com.seldedex.mobile.browser.AppStart.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;

import com.seldedex.mobile.browser.model.HistoryManager;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.tabs.TabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncognitoTest {
    /** Types the address into the screen's URL bar and submits it; the page then loads. */
    private static void browse(BrowserActivity screen, String address) {
        screen.urlBar.requestFocus();
        screen.urlBar.setText(address);
        screen.urlBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The shadow WebView only records the URL the app asked for, so the test reads it back and
        // calls onPageFinished with it, as a real page finishing would.
        String url = shadowOf(screen.currentTab.webView).getLastLoadedUrl();
        shadowOf(screen.currentTab.webView).getWebViewClient().onPageFinished(screen.currentTab.webView, url);
    }

    @Test
    public void incognitoTabsAreApartRecordNoHistoryAndTakeTheirOwnCookieSetting() throws Exception {
        AppStart.newProcess(AppStart.assetConfig());
        MainActivity browser = AppStart.launch();
        // Read before incognito opens, so that the later check shows the incognito screen added no
        // regular tab.
        int regularTabs = TabManager.getInstance().getTabs(false).size();

        shadowOf(browser).clickMenuItem(R.id.action_incognito);
        // The menu click only queues the intent; AppStart.start builds the incognito screen from
        // it.
        IncognitoActivity incognito = AppStart.start(IncognitoActivity.class, shadowOf(browser).getNextStartedActivity());
        assertEquals(1, TabManager.getInstance().getTabs(true).size());
        assertEquals(regularTabs, TabManager.getInstance().getTabs(false).size());
        browse(incognito, "secret.example");
        assertEquals("http://secret.example", incognito.currentTab.getUrl());
        // acceptCookie is a global CookieManager setting, so its value follows whichever screen
        // browsed last: off for incognito, on again below.
        assertFalse(CookieManager.getInstance().acceptCookie());

        browse(browser, "open.example");
        assertTrue(CookieManager.getInstance().acceptCookie());
        HistoryManager history = HistoryManager.getInstance(app);
        // History is written on another thread, so the test waits up to 5 s for an entry. A size
        // of exactly 1 shows the incognito visit was not recorded.
        DataTestState.await(() -> !history.getLastNItems(5, true).isEmpty());
        assertEquals("http://open.example", history.getLastNItems(5, true).get(0).url);
        assertEquals(1, history.getLastNItems(5, true).size());
    }
}

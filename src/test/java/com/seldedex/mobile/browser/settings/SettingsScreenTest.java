/*
 * Robolectric tests of the settings screen. setUp starts a new app process from the asset config
 * with the homepage set to open on every start, and openSettings launches SettingsActivity from
 * the intent that the overflow menu started, after moving the browser to the background. The tests
 * change settings through the screen's rows and the dialogs those rows open, where choose ticks a
 * radio button and presses OK. They then check the stored preferences and what the browser does
 * with them: the current tab's WebView settings, the page loaded on a new start, CookieManager
 * state, and the text the screen shows. dialog() always reads the latest dialog, so each helper
 * acts on whichever dialog the last click opened.
 */
package com.seldedex.mobile.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.AppStart;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.tabs.TabStack;
import com.seldedex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private StandInServer server;
    private ActivityController<MainActivity> browser;

    @Before
    public void setUp() throws Exception {
        // the app's own configuration, with the homepage opened on every start
        JSONObject config = AppStart.assetConfig();
        // The change is made to the config before newProcess is given it.
        config.getJSONObject("homepage").put("useHomepage", "always");
        AppStart.newProcess(config);
        server = AppStart.server;
        browser = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Opens settings from the browser's overflow menu; the browser goes to the background. */
    private ActivityController<SettingsActivity> openSettings() {
        shadowOf(browser.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(browser.get()).getNextStartedActivity();
        browser.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return settings;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static AlertDialog dialog() {
        // Reads the last dialog shown and casts it to the support AlertDialog; a dialog of another
        // class would throw ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Checks the dialog's radio button and presses OK. */
    private static void choose(int radio) {
        ((RadioButton) dialog().findViewById(radio)).setChecked(true);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static LightningView currentTab(boolean incognito) {
        TabStack tabs = TabManager.getInstance().getTabs(incognito);
        // Reads the selected index of the normal or the incognito tab stack, depending on the
        // flag.
        return tabs.get(tabs.selectedIndex);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsAreStoredAndTheBrowserFollowsThem() throws Exception {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();

        click(settings, R.id.layoutTextSize);
        // The fifth radio of the text-size dialog; an assertion later in this test ties it to a
        // text zoom of 200.
        choose(R.id.setting4);
        click(settings, R.id.layoutHomepage);
        ((EditText) dialog().findViewById(R.id.custom_entry)).setText("example.org");
        choose(R.id.setting3);
        assertEquals("http://example.org", text(settings, R.id.homepageText));
        click(settings, R.id.rAllowCookies);
        click(settings, R.id.layoutImages);
        click(settings, R.id.rRestoreTabs);
        click(settings, R.id.layoutRendering);
        // Picks the second rendering item without a view; the screen shows it as Inverted, and the
        // new tab checks it later as a hardware layer type.
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals("Inverted", text(settings, R.id.renderText));
        controller.pause().stop().destroy();

        // back in the browser
        browser.restart().resume();
        // The cookie setting, changed by the click on rAllowCookies, takes effect once the browser
        // resumes.
        assertFalse(CookieManager.getInstance().acceptCookie());

        // the next start opens the homepage, not the last tabs, in the chosen size and rendering,
        // without images
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        WebView page = currentTab(false).webView;
        assertEquals("http://example.org", shadowOf(page).getLastLoadedUrl());
        assertEquals(200, page.getSettings().getTextZoom());
        assertEquals(View.LAYER_TYPE_HARDWARE, page.getLayerType());
        assertNotNull(shadowOf(page).getWebViewClient().shouldInterceptRequest(page,
                AppStart.imageRequest("https://localhost:" + Integer.getInteger("standin.port") + "/photo.png")));

        // the data saved (counted by the data saving mode) shows in the advanced tab
        BrowserPreferences.getInstance(next).editor.putFloat("totalDataSaved", 2.5f).apply();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("2.50 MB saved", text(again, R.id.dataSavedText));
        // The images row clicked earlier shows as a ticked cbBlockImages box.
        assertTrue(((CheckBox) again.findViewById(R.id.cbBlockImages)).isChecked());
    }

    @Test
    public void homepageDownloadFolderAndPrivacyChoicesFollowTheirRules() throws Exception {
        // The current page's URL is read before the settings open, since the current-page homepage
        // option must store it.
        String currentPage = currentTab(false).getUrl();
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();

        // homepage: the current page, a blank page, then back to the default
        click(settings, R.id.layoutHomepage);
        choose(R.id.setting1);
        assertEquals(currentPage, BrowserPreferences.getInstance(settings).getHomeUrl());
        click(settings, R.id.layoutHomepage);
        // Reopening the dialog shows the stored choice already ticked.
        assertTrue(((RadioButton) dialog().findViewById(R.id.setting1)).isChecked());
        choose(R.id.setting2);
        assertEquals("about:blank", text(settings, R.id.homepageText));
        click(settings, R.id.layoutHomepage);
        choose(R.id.setting0);
        // The default option restores the config's homepage URL.
        assertEquals("http://www.mysearch.com/", BrowserPreferences.getInstance(settings).getHomeUrl());

        // download folder: a custom folder typed after the fixed root; an edit inside the root is undone
        click(settings, R.id.layoutDownload);
        ((RadioButton) dialog().findViewById(R.id.setting1)).setChecked(true);
        EditText folder = (EditText) dialog().findViewById(R.id.custom_entry);
        String root = folder.getText().toString();
        folder.getText().append("s");
        folder.setSelection(2);
        // The text starts as root, the fixed part. Appending s at the end is kept, while deleting
        // the character at index 1, inside root, is reverted, so the text ends up as root + "s".
        folder.getText().delete(1, 2);
        assertEquals(root + "s", folder.getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(root + "s", text(settings, R.id.downloadFolderText));
        // The screen shows the full path, but the preference stores only the folder name: root +
        // "s" is stored as Downloads, and the default option stores Download.
        assertEquals("Downloads", BrowserPreferences.getInstance(settings).getDownloadFolder());
        click(settings, R.id.layoutDownload);
        choose(R.id.setting0);
        assertEquals("Download", BrowserPreferences.getInstance(settings).getDownloadFolder());

        // pop-ups off, cookies cleared on exit, incognito cookies on
        click(settings, R.id.rAllowPopups);
        click(settings, R.id.rClearCookiesExit);
        click(settings, R.id.rAllowIncognitoCookies);
        controller.pause().stop().destroy();
        CookieManager.getInstance().setCookie("http://example.org/", "a=b");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A cookie set after the settings close is gone once a new browser activity has been set
        // up.
        assertEquals(null, CookieManager.getInstance().getCookie("http://example.org/"));
        // Turning pop-ups off shows in the new tab as supportMultipleWindows returning false.
        assertFalse(currentTab(false).webView.getSettings().supportMultipleWindows());
        Robolectric.buildActivity(IncognitoActivity.class).setup();
        // Once the incognito activity is set up, CookieManager accepts cookies, as
        // rAllowIncognitoCookies chose.
        assertTrue(CookieManager.getInstance().acceptCookie());
    }
}

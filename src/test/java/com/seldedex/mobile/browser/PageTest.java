/*
 * Calls a tab's WebViewClient and WebChromeClient directly, as the WebView would, and checks the
 * dialogs, permission requests, views and downloads the browser answers with. setUp starts a fresh
 * process, launches MainActivity and takes the two clients from the shadow WebView. Stub auth and
 * SSL handlers and a Handler add each answer to the answers list, so one string comparison checks
 * both the answers and their order.
 */
package com.seldedex.mobile.browser;

import static android.content.DialogInterface.*;
import static com.seldedex.mobile.browser.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.Uri;
import android.net.http.*;
import android.os.*;
import android.provider.Settings;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import com.seldedex.mobile.browser.multilaser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/** What a page asks of the user and offers for download, handed over by the tab's WebView. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * The permission that the browser requests with request code 2 before it queues a download.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each Message that the browser sends back by its what value, which tells which of the
     * page's messages it chose. The Handler runs on the main looper, so a message is recorded only
     * once that looper runs.
     */
    private final Handler page = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            answers.add("message " + message.what);
        }
    };
    private MainActivity browser;
    private WebView view;
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void setUp() throws Exception {
        newProcess(assetConfig());
        browser = launch();
        view = browser.currentTab.webView;
        client = shadowOf(view).getWebViewClient();
        chrome = shadowOf(view).getWebChromeClient();
    }

    /**
     * Idles the main looper first so that a snackbar posted by the browser is laid out before its
     * text is read.
     */
    private String snackbar() {
        ShadowLooper.idleMainLooper();
        return ((TextView) browser.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Records the credentials exactly as the browser passes them, so trimming done by the dialog
     * shows in the answers.
     */
    private class Auth extends HttpAuthHandler {
        @Override
        public void proceed(String user, String password) {
            answers.add("sign in " + user + "/" + password);
        }

        @Override
        public void cancel() {
            answers.add("no sign in");
        }
    }

    @Test
    public void signInResendAndLocationAnswerThePage() {
        // The user types " ann " and " pw". The recorded "sign in ann/ pw" shows that the user
        // name is trimmed and the password is kept as typed.
        client.onReceivedHttpAuthRequest(view, new Auth(), "intranet.example", "staff");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.http_auth_username)).setText(" ann ");
        ((EditText) dialog.findViewById(R.id.http_auth_password)).setText(" pw");
        press(BUTTON_POSITIVE);
        client.onReceivedHttpAuthRequest(view, new Auth(), "intranet.example", "staff");
        press(BUTTON_NEGATIVE);

        // The first Message is the dontResend one and the second the resend one, so the positive
        // button yields "message 1" and the negative one "message 0".
        client.onFormResubmission(view, Message.obtain(page, 0), Message.obtain(page, 1));
        press(BUTTON_POSITIVE);
        client.onFormResubmission(view, Message.obtain(page, 0), Message.obtain(page, 1));
        press(BUTTON_NEGATIVE);

        // The prompt first asks for the location permissions with request code 3. The dialog comes
        // only after the grant, and its positive button answers allow and retain with true for the
        // origin.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example/",
                (origin, allow, retain) -> answers.add("location " + origin + " " + allow + " " + retain));
        assertEquals(3, shadowOf(browser).getLastRequestedPermission().requestCode);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).grantPermissions(location);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        browser.onRequestPermissionsResult(3, location, new int[]{0, 0});
        press(BUTTON_POSITIVE);

        assertEquals("[sign in ann/ pw, no sign in, message 1, message 0, location https://maps.example/ true true]",
                answers.toString());
    }

    @Test
    public void fileChooserFullScreenVideoAndNewWindow() {
        // Each chooser callback is handed one value, and files collects them in call order.
        List<Uri[]> files = new ArrayList<>();
        chrome.onShowFileChooser(view, files::add, null);
        Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/7")));
        chrome.onShowFileChooser(view, files::add, null);
        // The second chooser is answered through the same intent. The cancel reaches the second
        // callback as null, so each callback gets only its own answer.
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("content://files/7", files.get(0)[0].toString());
        assertNull(files.get(1));

        View video = new FrameLayout(browser);
        chrome.onShowCustomView(video, () -> answers.add("video hidden"));
        // The video is put in a container whose parent is the window's decor view, while the
        // page's WebView is hidden. Hiding the view takes the container out again, so the
        // grandparent becomes null.
        assertSame(browser.getWindow().getDecorView(), video.getParent().getParent());
        assertEquals(View.GONE, view.getVisibility());
        chrome.onHideCustomView();
        assertNull(video.getParent().getParent());
        assertEquals(View.VISIBLE, view.getVisibility());

        int tabs = browser.tabManager.size();
        // The transport in the message is how the page gets its new window. The browser opens a
        // tab, puts that tab's WebView in the transport and sends the message, which is recorded
        // as "message 2" once the looper idles.
        Message open = Message.obtain(page, 2);
        WebView.WebViewTransport transport = view.new WebViewTransport();
        open.obj = transport;
        assertTrue(chrome.onCreateWindow(view, false, true, open));
        ShadowLooper.idleMainLooper();
        assertEquals(tabs + 1, browser.tabManager.size());
        assertSame(browser.currentTab.webView, transport.getWebView());
        assertEquals("[message 2]", answers.toString());
    }

    /**
     * Records whether the browser lets a page load past a certificate error or stops it.
     */
    private class Ssl extends SslErrorHandler {
        @Override
        public void proceed() {
            answers.add("proceed");
        }

        @Override
        public void cancel() {
            answers.add("cancel");
        }
    }

    /** The user follows a link to a page that fails its certificate check. */
    private void follow(String url) {
        // Starts the page and then reports an untrusted certificate for the same URL, in the order
        // a WebView reports them.
        client.onPageStarted(view, url, null);
        client.onReceivedSslError(view, new Ssl(), new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("x", "x", "", ""), url));
    }

    private View button(int id) {
        View button = browser.findViewById(id);
        // Gives null for a button that is missing or not shown, so the assertNull checks pass only
        // when the warning is gone.
        return button != null && button.isShown() ? button : null;
    }

    /** Where the view lies in the window: its top and its bottom. */
    private int[] span(int id) {
        View view = browser.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow writes x then y, so at[1] is the top, and adding the height gives
        // the bottom.
        return new int[]{at[1], at[1] + view.getHeight()};
    }

    @Test
    public void sslWarningProceedTrustsTheHostAndBackToSafetyStepsBack() {
        ShadowWebView web = shadowOf(view);
        web.pushEntryToHistory("http://safe.example/");
        follow("https://www.bad.example/a");
        assertEquals(browser.getString(R.string.ssl_untrusted),
                ((TextView) browser.findViewById(R.id.ssl_error_description)).getText().toString());
        // the warning lies between the URL bar and the bottom bar
        ShadowLooper.idleMainLooper();
        assertTrue(span(R.id.ssl_error_title)[0] >= span(R.id.toolbar_layout)[1]);
        assertTrue(span(R.id.ssl_button_proceed_anyway)[1] <= span(R.id.navigation_bar)[0]);
        // Proceeding hides the warning and loads the page's URL again in the tab.
        button(R.id.ssl_button_proceed_anyway).performClick();
        assertNull(button(R.id.ssl_button_proceed_anyway));
        assertEquals("https://www.bad.example/a", web.getLastLoadedUrl());

        web.pushEntryToHistory("https://www.bad.example/a");
        follow("https://BAD.example/b");
        assertNull(button(R.id.ssl_button_proceed_anyway));
        assertEquals(3, browser.currentTab.securityState);
        assertEquals("[cancel, proceed]", answers.toString());

        // back past the trusted host's page to the last safe one, which is shown again
        follow("https://evil.example/");
        // the earlier warning was taken out, not only hidden
        FrameLayout main = (FrameLayout) browser.findViewById(R.id.main_layout);
        // Counts the children of the main layout that hold a warning; one means the earlier
        // warning view was removed when the new one was added.
        int warnings = 0;
        for (int i = 0; i < main.getChildCount(); i++) {
            warnings += main.getChildAt(i).findViewById(R.id.ssl_error_title) != null ? 1 : 0;
        }
        assertEquals(1, warnings);
        button(R.id.ssl_button_back_to_safety).performClick();
        // Going back skips the trusted host's page and lands on the last page that had no warning.
        assertEquals("http://safe.example/", view.getOriginalUrl());
        follow("https://evil.example/");
        button(R.id.ssl_button_back_to_safety).performClick();
        // Taken over both clicks, the WebView got exactly one goBack call and one reload call.
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getReloadInvocations());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private String queued(long id) {
        DownloadManager.Request request = downloads().getRequest(id);
        return shadowOf(request).getTitle() + " " + shadowOf(request).getRequestHeaders();
    }

    /** The page offers a file on Android 9, where writing to Downloads needs a permission. */
    private void downloadFromPage() {
        // An SDK level of 28 makes the browser ask for storage permission before it downloads. The
        // finally block sets 35 again even if the download call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(view).getDownloadListener().onDownloadStart("http://files.example/get?id=4", "PageAgent/1",
                    "attachment; filename=report.pdf", "application/pdf", 100);
            press(BUTTON_POSITIVE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /** Download from the long-press menu of an image that is no link. */
    private void downloadImage() {
        // The hit test reports an image with no link. showLinkDialog(null) gives the browser the
        // WebView's answer, and the neutral button downloads the image.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://img.example/cat.png"));
        view.performLongClick();
        browser.showLinkDialog(null); // the web view's answer: no link under the finger
        press(BUTTON_NEUTRAL);
    }

    /**
     * Sets the queued request's status, then broadcasts DOWNLOAD_COMPLETE for that id and gives
     * back the snackbar text the browser shows.
     */
    private String announced(long id, int status) {
        shadowOf(downloads().getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return snackbar();
    }

    @Test
    public void pageAndImageDownloadsAreQueuedWithTheirAgentAndAnnounced() {
        view.getSettings().setUserAgentString("TabAgent/2");
        downloadFromPage();
        // Storage is asked for with request code 2, and nothing is queued until it is granted.
        assertEquals(2, shadowOf(browser).getLastRequestedPermission().requestCode);
        assertEquals(0, downloads().getRequestCount());
        shadowOf(app).grantPermissions(STORAGE);
        browser.onRequestPermissionsResult(2, STORAGE, new int[]{0});
        // Download ids count up from 0. The page's download carries the agent passed to
        // onDownloadStart, while the image below carries the tab's own user agent.
        assertEquals("report.pdf [Pair{User-Agent PageAgent/1}]", queued(0));
        assertEquals("Downloaded report.pdf", announced(0, DownloadManager.STATUS_SUCCESSFUL));

        downloadImage();
        assertEquals("cat.png [Pair{User-Agent TabAgent/2}]", queued(1));

        // with no file name given, the file is named by its type, as the dialog named it
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(view).getDownloadListener().onDownloadStart("http://files.example/get?id=5", "PageAgent/1", null,
                "application/pdf", 100);
        assertEquals("get.pdf", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        press(BUTTON_POSITIVE);
        assertEquals("get.pdf [Pair{User-Agent PageAgent/1}]", queued(2));
    }

    @Test
    public void refusedStorageFailedDownloadAndDisabledDownloadManager() {
        downloadFromPage();
        // A result of -1 is a denial, so the browser shows the rationale snackbar and queues
        // nothing.
        browser.onRequestPermissionsResult(2, STORAGE, new int[]{-1});
        assertEquals(browser.getString(R.string.external_storage_permission_rationale), snackbar());
        assertEquals(0, downloads().getRequestCount());

        downloadImage();
        assertEquals(browser.getString(R.string.download_failed), announced(0, DownloadManager.STATUS_FAILED));

        // From the Downloads menu item, the dialog's positive button opens the system app-details
        // screen for the downloads provider's package.
        shadowOf(browser).clickMenuItem(R.id.action_downloads);
        press(BUTTON_POSITIVE);
        Intent settings = shadowOf(browser).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.providers.downloads", settings.getDataString());
    }
}

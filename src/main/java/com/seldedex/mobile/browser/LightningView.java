/*
 * Wraps one WebView per tab and configures it from BrowserPreferences in the constructor. Its
 * WebViewClient, WebChromeClient, download listener and touch handler turn WebView events into
 * calls on the owning activity's BrowserViewCallbacks. Progress, URL, lock, navigation, SSL
 * warning and toolbar updates are sent only while setActive(true) holds. url, title and
 * securityState are rewritten at each page start and read by the screen. geolocationOrigin and
 * geolocationCallback are stored by the location prompt and answered by enableLocation's dialog
 * buttons. reloadPending is set by the screen and cleared at the next page start.
 */
package com.seldedex.mobile.browser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.ssl.SslWarningPolicy;
import com.seldedex.mobile.browser.util.DialogHelper;
import com.seldedex.mobile.browser.util.UrlHandler;

import java.io.ByteArrayInputStream;
import java.util.UUID;

/**
 * One browser tab: a WebView whose pages are reported to the browser screen through
 * BrowserViewCallbacks, and whose prompts (sign-in, form resending, location, downloads, SSL
 * errors) it answers. Only the active tab changes the screen.
 */
public class LightningView {
    static final String TAG = LightningView.class.getSimpleName();

    /** Text zoom in percent for the text sizes 1 (smallest) to 5. */
    private static final int[] TEXT_ZOOM = {50, 75, 100, 150, 200};

    /**
     * A 4x5 color matrix. Each of the first three rows outputs 255 minus its own channel and the
     * last row keeps alpha, so white (255,255,255) becomes black and a channel of 200 becomes 55.
     */
    private static final float[] NEGATIVE = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0
    };

    public final WebView webView;
    /** Key of the tab in the saved session. */
    public String tabId;
    /** Where the tab was opened from. */
    public String tabSource;
    /** -1 no lock, 0 lock, 1 green lock, 2 open lock (http), 3 red open lock (certificate error). */
    public int securityState = -1;
    /** The SslError code of the last certificate error. */
    public int sslError;
    /** The page this tab shows or is opening. */
    public String url;
    public final Context context;
    public final Activity activity;
    public final BrowserPreferences preferences;
    /** The location request of a page, kept while the user is asked. */
    public GeolocationPermissions.Callback geolocationCallback;
    /**
     * Origin of the pending location request, stored together with geolocationCallback and shown
     * in the dialog text.
     */
    public String geolocationOrigin;
    /** Set for a reload from the mode icon: when the page starts the toolbar comes back. */
    public boolean reloadPending;

    /**
     * The constructing activity cast to BrowserViewCallbacks; an activity that does not implement
     * it makes the constructor throw ClassCastException.
     */
    private final BrowserViewCallbacks callbacks;
    /**
     * Receives every touch from TouchHandler.onTouch and reports the recognised gestures back to
     * that same TouchHandler.
     */
    private final GestureDetector gestureDetector;
    /**
     * Reset to "" on every load and page start; only onReceivedTitle gives it a real value, so a
     * page that sends no title keeps "".
     */
    private String title = "";
    /**
     * Changed only by setActive. It gates progress, URL, lock, navigation, SSL warning and toolbar
     * updates, but not recordVisit, new windows, file choosers or full-screen video.
     */
    private boolean active;
    /**
     * Kept per tab, so each tab shows the data saving message at most once.
     */
    private boolean dataSavingShown;
    /**
     * The last location dialog, kept so that a second enableLocation call while it is showing does
     * nothing.
     */
    private AlertDialog locationDialog;

    /**
     * @param url       the page to open; null opens the start page, "" nothing (a page's new window)
     * @param path      the saved page of a restored tab, opened when url is ""
     * @param incognito whether the tab belongs to the incognito screen
     */
    @SuppressLint("SetJavaScriptEnabled")
    public LightningView(Activity activity, String url, String path, boolean incognito) {
        this.activity = activity;
        context = activity.getApplicationContext();
        callbacks = (BrowserViewCallbacks) activity;
        preferences = BrowserPreferences.getInstance(context);
        // A random id; setIdentifier replaces it when a saved tab is restored.
        tabId = UUID.randomUUID().toString();
        webView = new WebView(activity);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // window.open reaches onCreateWindow only when pop-ups are allowed.
        settings.setSupportMultipleWindows(preferences.isPopupsAllowed());
        settings.setJavaScriptCanOpenWindowsAutomatically(preferences.isPopupsAllowed());
        // From Android 5 the client blocks images itself and counts them as data saved.
        settings.setBlockNetworkImage(preferences.isImagesBlocked() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        // Text sizes 1 to 5 map to indexes 0 to 4. For example, size 3 gives TEXT_ZOOM[2] = 100
        // percent, and a size outside 1 to 5 throws ArrayIndexOutOfBoundsException.
        settings.setTextZoom(TEXT_ZOOM[preferences.getTextSize() - 1]);
        applyRenderingMode(preferences.getRenderingMode());

        webView.setWebViewClient(new LightningWebClient(this));
        webView.setWebChromeClient(new LightningChromeClient());
        webView.setDownloadListener(new LightningDownloadListener(this));
        // One object serves as touch listener, long-click listener and gesture listener, so all
        // three share its per-gesture scrolled flag.
        TouchHandler touchHandler = new TouchHandler();
        gestureDetector = new GestureDetector(activity, touchHandler);
        webView.setOnTouchListener(touchHandler);
        webView.setOnLongClickListener(touchHandler);

        // A null url loads about:blank, which onPageFinished turns into the start page. An empty
        // url with no path loads nothing and leaves the url field null, so getUrl returns "".
        if (url == null) {
            loadUrl("about:blank");
        } else if (!url.isEmpty()) {
            loadUrl(url);
        } else if (path != null && !path.isEmpty()) {
            loadUrl(path);
        }
    }

    /**
     * Draws the page in the rendering mode of the settings: 1 inverted, 2 grayscale, 3 both.
     */
    private void applyRenderingMode(int mode) {
        // Mode 0 leaves the WebView's default layer and paint untouched.
        if (mode == 0) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        // Tracing the two checks: mode 1 only inverts, mode 2 only sets saturation to 0, and mode
        // 3 makes the page gray and then applies the inversion concatenated after it. Any mode
        // above 3 is handled like 3.
        if (mode >= 2) {
            matrix.setSaturation(0);
        }
        if (mode != 2) {
            matrix.postConcat(new ColorMatrix(NEGATIVE));
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // A hardware layer drawn with this paint applies the filter to everything the WebView
        // draws.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public void loadUrl(String url) {
        // url and title are set before the WebView starts loading, so the screen reads the new
        // address at once; the title stays "" until onReceivedTitle.
        this.url = url;
        title = "";
        webView.loadUrl(url);
    }

    /**
     * The page of this tab, "" when it has none.
     */
    public String getUrl() {
        return url == null ? "" : url;
    }

    /**
     * The title of the page, "" until the page gives one.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Loading progress, 0 to 100.
     */
    public int getProgress() {
        return webView.getProgress();
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    public void stop() {
        webView.stopLoading();
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    /**
     * Highlights every match of the text in the page.
     */
    public void find(String text) {
        webView.findAllAsync(text);
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    public void pauseWebView() {
        webView.onPause();
    }

    public void resumeWebView() {
        webView.onResume();
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    /**
     * The WebView's state (history and position) for the session store.
     */
    public Bundle saveState() {
        Bundle state = new Bundle();
        webView.saveState(state);
        return state;
    }

    /**
     * Gives the tab the key it had in a saved session.
     */
    public void setIdentifier(String tabId) {
        this.tabId = tabId;
    }

    /**
     * Shows (0) or hides (8, while a full-screen video covers it) the page.
     */
    public void setVisibility(int visibility) {
        webView.setVisibility(visibility);
    }

    /**
     * Whether the page is on screen; false while a full-screen video hides it.
     */
    public boolean isShown() {
        return webView.isShown();
    }

    /**
     * The shown tab reports its pages to the screen; the others keep quiet.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            // Becoming active refreshes Back and Forward at once; becoming inactive sends nothing
            // to the screen.
            updateNavigation();
        }
    }

    /**
     * Shows the tab's page and title in the URL bar.
     */
    public void updateUrlBar() {
        callbacks.saveUrlAndTitle(getUrl(), title);
    }

    /**
     * Closes the tab drawer.
     */
    public void closeDrawer() {
        callbacks.closeDrawer();
    }

    /**
     * Moves the focus (and the keys) from the URL bar to the page.
     */
    public void requestFocus() {
        webView.requestFocus();
    }

    /**
     * Asks the user whether the page that asked may know the location; the answer is remembered.
     * The screen calls it again once the app may use the location.
     */
    public void enableLocation() {
        // Granting both location permissions calls this twice.
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }
        // The dialog cannot be cancelled, so the stored callback is answered only through the
        // allow or deny button.
        locationDialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.location_request, geolocationOrigin))
                .setCancelable(false)
                .setPositiveButton(R.string.location_allow, new LocationAllowListener(this))
                .setNegativeButton(R.string.location_deny, new LocationDenyListener(this))
                .create();
        locationDialog.show();
        DialogHelper.DialogStyler.style(activity, locationDialog);
    }

    /**
     * Enables the Back and Forward buttons as the history allows.
     */
    private void updateNavigation() {
        callbacks.setBackEnabled(webView.canGoBack());
        callbacks.setForwardEnabled(webView.canGoForward());
    }

    /**
     * Creates, shows and styles a dialog with the same steps enableLocation uses for its location
     * dialog.
     */
    private void showDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        DialogHelper.DialogStyler.style(activity, dialog);
    }

    /**
     * Scrolling the page down hides the toolbar when the settings ask for it, scrolling up brings
     * it back, once per gesture. A long press on a link or an image opens its menu.
     */
    final class TouchHandler extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener, View.OnLongClickListener {
        /**
         * True once the current gesture has moved the toolbar; onDown resets it when the next
         * gesture starts.
         */
        private boolean scrolled;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returns false after feeding the detector, so the WebView still receives every touch
            // and scrolls itself.
            gestureDetector.onTouchEvent(event);
            return false;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            scrolled = false;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
            // distanceY is the previous position minus the current one, so a finger moving up
            // gives a positive value. For example, 12 hides the toolbar and enters full screen,
            // while -12 shows it and leaves full screen. Only the first non-zero vertical step of
            // a gesture counts.
            if (!scrolled && distanceY != 0 && active && preferences.isToolbarHidden()) {
                scrolled = true;
                if (distanceY > 0) {
                    callbacks.hideToolbar();
                } else {
                    callbacks.showToolbar();
                }
                callbacks.setFullscreen(distanceY > 0);
            }
            return false;
        }

        @Override
        public boolean onLongClick(View view) {
            WebView.HitTestResult result = webView.getHitTestResult();
            // With no hit target or no extra (such as a link or image address), false leaves the
            // long press to the WebView's own handling.
            if (result == null || result.getExtra() == null) {
                return false;
            }
            // The screen asks the page for the link and shows the menu for it.
            callbacks.requestLinkDialog();
            return true;
        }
    }

    /**
     * Static, with the tab passed in; it writes the tab's private url, title and securityState
     * fields directly.
     */
    static final class LightningWebClient extends WebViewClient {
        final LightningView lightningView;

        LightningWebClient(LightningView lightningView) {
            this.lightningView = lightningView;
        }

        /**
         * App, store and e-mail links go to the apps that open them.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LightningView tab = lightningView;
            // Returning true keeps the WebView from loading the url itself, and a handled link
            // never changes tab.url.
            if (UrlHandler.handleIntentUrl(tab.activity, url) || UrlHandler.handleEmailUrl(tab.activity, url)) {
                return true;
            }
            // Other urls are left to the WebView and recorded first, so the screen sees the new
            // address before onPageStarted.
            tab.url = url;
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LightningView tab = lightningView;
            tab.url = url;
            tab.title = "";
            if (URLUtil.isHttpsUrl(url)) {
                // Example: an https page whose host is neither allowed nor matched by a suffix
                // gets 0, the plain lock.
                SslWarningPolicy policy = SslWarningPolicy.getInstance(tab.context);
                // Hosts trusted from the SSL warning keep the red open lock.
                tab.securityState = policy.isAllowedHost(url) ? 3 : policy.matchesSuffix(url) ? 1 : 0;
            } else if (URLUtil.isHttpUrl(url)) {
                tab.securityState = 2;
            } else {
                // about:, file: and other schemes show no lock.
                tab.securityState = -1;
            }
            // Read and cleared at every page start, so a mode icon reload shows the toolbar once,
            // and only if the tab is active at that moment.
            boolean showToolbar = tab.reloadPending;
            tab.reloadPending = false;
            if (tab.active) {
                tab.callbacks.setSecurityState(tab.securityState);
                // The title sent here is always "", since it was just reset.
                tab.callbacks.saveUrlAndTitle(url, tab.title);
                if (showToolbar) {
                    tab.callbacks.showToolbar();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The visit is recorded for inactive tabs too, with the title known at this moment,
            // which is "" if none arrived since the page started.
            LightningView tab = lightningView;
            tab.url = url;
            if (tab.active) {
                tab.callbacks.saveUrlAndTitle(url, tab.title);
                tab.callbacks.stopRefreshing();
                tab.updateNavigation();
                // about:blank is the start page's place: the screen shows the start page over it.
                if ("about:blank".equals(url)) {
                    tab.callbacks.showStartPage();
                }
            }
            // Recorded in the history (the incognito screen records nothing).
            tab.callbacks.recordVisit(tab.title, url);
        }

        /**
         * Hosts the user trusted from the SSL warning load on; for the others the load stops and
         * the shown tab puts up the warning.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LightningView tab = lightningView;
            // The primary error and the red open lock are stored for every certificate error,
            // whether the host is allowed or not.
            tab.sslError = error.getPrimaryError();
            tab.securityState = 3;
            // The check uses error.getUrl(), the URL of the failing load, not tab.url.
            if (SslWarningPolicy.getInstance(tab.context).isAllowedHost(error.getUrl())) {
                handler.proceed();
            } else {
                handler.cancel();
                if (tab.active) {
                    tab.callbacks.showSslWarning();
                }
            }
            // Only an active tab updates the lock on screen; the value stays stored on the tab
            // either way.
            if (tab.active) {
                tab.callbacks.setSecurityState(tab.securityState);
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Activity activity = lightningView.activity;
            // Inflated with a null parent; the view is attached to the dialog through setView.
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_http_auth, null);
            EditText username = (EditText) dialogView.findViewById(R.id.http_auth_username);
            EditText password = (EditText) dialogView.findViewById(R.id.http_auth_password);
            // Back and outside taps do not close the dialog, so the handler is answered only by
            // the sign-in or cancel button listener.
            lightningView.showDialog(new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.http_auth_title, host))
                    .setMessage(realm)
                    .setView(dialogView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.http_auth_sign_in, new HttpAuthProceedListener(this, username, password, handler))
                    .setNegativeButton(R.string.cancel, new HttpAuthCancelListener(this, handler)));
        }

        /**
         * Asks before a page that was sent with form data is sent again.
         */
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // resend and dontResend go to the two button listeners, and the dialog cannot be
            // closed without choosing one of them.
            lightningView.showDialog(new AlertDialog.Builder(lightningView.activity)
                    .setTitle(R.string.form_resubmit_title)
                    .setMessage(R.string.form_resubmit_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.form_resubmit_resend, new MessageSendListener(this, resend))
                    .setNegativeButton(R.string.cancel, new MessageSendSecondaryListener(this, dontResend)));
        }

        /**
         * In data saving mode images are not loaded; the size each would have had is added to the
         * data saved, and the first one of the tab tells the user.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            LightningView tab = lightningView;
            String accept = request.getRequestHeaders().get("Accept");
            if (!tab.preferences.isImagesBlocked() || accept == null || !accept.startsWith("image/")) {
                return null;
            }
            // Each blocked image starts its own DataSavingSizeTask with the image url.
            new DataSavingSizeTask(this).execute(request.getUrl().toString());
            if (!tab.dataSavingShown) {
                tab.dataSavingShown = true;
                // shouldInterceptRequest runs off the UI thread, so the message is posted through
                // runOnUiThread; the cast requires the activity to be a BrowserActivity.
                tab.activity.runOnUiThread(new DataSavingsSnackbarRunnable((BrowserActivity) tab.activity));
            }
            // An empty body typed image/png answers the request, so the image is never fetched
            // from the network.
            return new WebResourceResponse("image/png", null, new ByteArrayInputStream(new byte[0]));
        }
    }

    /**
     * An inner class that reads the tab's active flag and callbacks directly.
     */
    final class LightningChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Inactive tabs keep their progress to themselves.
            if (active) {
                callbacks.updateProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Only stores the title; the screen gets it at the next saveUrlAndTitle call, such as
            // from onPageFinished or updateUrlBar.
            LightningView.this.title = title;
        }

        /**
         * window.open: the screen opens a tab for the new window.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Returns the screen's answer. In the WebView API, true means the host takes resultMsg
            // and hands back a new WebView, and false means no window is opened.
            return callbacks.onCreateWindow(resultMsg);
        }

        /**
         * Asks for the app's location permission first (request code 3), then the user.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Origin and callback are stored first because the answer may come only after the
            // permission request returns; a new prompt replaces an unanswered one.
            geolocationOrigin = origin;
            geolocationCallback = callback;
            // Only the coarse permission is checked, but both permissions are requested when it is
            // missing.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
            } else {
                enableLocation();
            }
        }

        /**
         * Full-screen video.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            callbacks.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            callbacks.onHideCustomView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return callbacks.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return callbacks.getVideoLoadingView();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Returning true gives the screen ownership of filePathCallback, which must then be
            // answered, with null if nothing is chosen.
            callbacks.onShowFileChooser(filePathCallback);
            return true;
        }

        /**
         * The file chooser before Android 5 (not part of the public API there).
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            callbacks.openFileChooser(uploadMsg);
        }
    }

    static final class LightningDownloadListener implements DownloadListener {
        final LightningView lightningView;

        LightningDownloadListener(LightningView lightningView) {
            this.lightningView = lightningView;
        }

        /**
         * Asks before the file is downloaded.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // One listener, built with the url, user agent, content disposition and MIME type,
            // serves both buttons.
            DownloadConfirmListener listener = new DownloadConfirmListener(this, url, userAgent, contentDisposition, mimetype);
            // The title is the file name URLUtil guesses from the url, content disposition and
            // MIME type.
            lightningView.showDialog(new AlertDialog.Builder(lightningView.activity)
                    .setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
                    .setMessage(R.string.download_confirm_message)
                    .setPositiveButton(R.string.download_confirm, listener)
                    .setNegativeButton(R.string.cancel, listener));
        }
    }
}

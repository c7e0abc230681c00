/*
 * Stateless static helpers, so the private constructor only blocks instances. titleFromUrl and
 * toFileName both go through extractDomain, so a page's fallback title and its favicon file name
 * always agree on one host. The other methods are thin wrappers over platform services: dp
 * conversion, layout params, the soft keyboard, toasts, the share chooser, the WebView cache and
 * cookie stores, DownloadManager with a folder read from BrowserPreferences, launcher shortcuts
 * and the package manager.
 */
package com.seldedex.mobile.browser.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.seldedex.mobile.browser.preferences.BrowserPreferences;

/**
 * URL, view, keyboard and platform helpers shared by the browser's screens.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** Density-independent pixels to pixels on this device. */
    public static int dpToPx(int dp) {
        // Uses the system resources' density, so no Context is needed; Math.round gives the
        // nearest whole pixel, e.g. 3 dp at density 1.5 is 4.5 and becomes 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getViewWidth(View view) {
        return view.getWidth();
    }

    public static int getViewHeight(View view) {
        return view.getHeight();
    }

    public static void setTopMargin(View view, int margin) {
        // The cast throws ClassCastException when the parent's params are not margin params; the
        // view is laid out again only because setLayoutParams is called, not by changing the field
        // alone.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = margin;
        view.setLayoutParams(params);
    }

    /**
     * The host of a URL or host name without a leading "www.", e.g. "example.com" for
     * "http://www.example.com/a"; null when there is none.
     */
    public static String extractDomain(String url) {
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /** A title for a page that has none: its domain, else the URL. */
    public static String titleFromUrl(String url) {
        String domain = extractDomain(url);
        // Falls back to the unchanged URL string, so the title is never null for a non-null URL.
        return domain == null ? url : domain;
    }

    /**
     * Name of the favicon file of a URL's domain in the cache dir; null when the URL has no
     * domain.
     */
    public static String toFileName(String url) {
        String domain = extractDomain(url);
        return domain == null ? null : domain + ".png";
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Offers the URL to other apps through the share chooser. */
    public static void shareUrl(Context context, String url, String title) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(share, null));
    }

    /** Clears the WebView cache, on disk too unless memoryOnly. */
    public static void clearCache(Context context, boolean memoryOnly) {
        // The WebView cache is shared by the whole app, so clearing it through a throwaway WebView
        // clears it for every page; the view is destroyed at once to release it, and it has to be
        // created on the main thread.
        WebView webView = new WebView(context);
        webView.clearCache(!memoryOnly);
        webView.destroy();
    }

    /** Removes the WebView cookies, or only the session cookies when sessionOnly. */
    public static void clearCookies(Context context, boolean sessionOnly) {
        CookieManager manager = CookieManager.getInstance();
        // From Lollipop the removals run asynchronously with no callback, and flush writes the
        // store to disk; older versions need a CookieSyncManager instance before the CookieManager
        // is used, and use the synchronous removal calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (sessionOnly) {
                manager.removeSessionCookies(null);
            } else {
                manager.removeAllCookies(null);
            }
            manager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            if (sessionOnly) {
                manager.removeSessionCookie();
            } else {
                manager.removeAllCookie();
            }
        }
    }

    /**
     * Downloads the URL through the system DownloadManager into the download folder of the
     * settings.
     */
    public static void downloadFile(Activity activity, String url, String userAgent, String contentDisposition) {
        downloadFile(activity, url, userAgent, contentDisposition, null);
    }

    /** The same, the file named as the download dialog named it, from the page's MIME type too. */
    public static void downloadFile(Activity activity, String url, String userAgent, String contentDisposition,
            String mimeType) {
        // guessFileName builds the name from the Content-Disposition header, the URL path and the
        // MIME type; with a null MIME type only the first two count.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The page's user agent is sent, so the server answers the download as it answered the
        // browser.
        request.addRequestHeader("User-Agent", userAgent);
        request.setTitle(fileName);
        // The system notification shows while downloading and stays after completion until
        // dismissed.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The folder name from BrowserPreferences is resolved against external storage's public
        // root.
        request.setDestinationInExternalPublicDir(BrowserPreferences.getInstance(activity).getDownloadFolder(), fileName);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** Asks the launcher to pin a home-screen shortcut that opens the URL in this browser. */
    public static void addShortcut(Context context, String url, String title) {
        // setPackage keeps the view intent inside this app, so the shortcut never opens another
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
        // The URL doubles as the shortcut id, so pinning the same URL twice asks for the same
        // shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, url)
                .setShortLabel(title)
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which becomes
            // false; flag 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether any part of the view lies in the scroll view's visible area. */
    public static boolean isVisibleInScrollView(View view, ScrollView scrollView) {
        Rect bounds = new Rect();
        scrollView.getHitRect(bounds);
        return view.getLocalVisibleRect(bounds);
    }

    /** Shows a start-page card. */
    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** Hides a start-page card. */
    public static void hide(View view) {
        // GONE, unlike INVISIBLE, also frees the card's space in the layout; show undoes it with
        // VISIBLE.
        view.setVisibility(View.GONE);
    }
}

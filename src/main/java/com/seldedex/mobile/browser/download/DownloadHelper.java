/*
 * Holds one pending download request in a shared singleton between the moment a page starts a
 * download and the moment it can be queued. onDownloadStart always stores the four values first.
 * It then either queues them at once or asks for the storage permission. startPendingDownload
 * hands the stored values to UrlUtils.downloadFile and clears the URL, and a null URL is what
 * marks that nothing is pending.
 */
package com.seldedex.mobile.browser.download;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.seldedex.mobile.browser.util.UrlUtils;

/**
 * Queues the files a page offers for download in the system DownloadManager. Where writing to
 * shared storage needs a permission it asks for it first (request code 2) and keeps the download
 * until the answer comes.
 */
public final class DownloadHelper {
    private static DownloadHelper instance;

    private String pendingUrl;
    private String pendingUserAgent;
    private String pendingContentDisposition;
    private String pendingMimeType;

    public static synchronized DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    /**
     * Downloads the URL, sending the tab's user agent, or asks for the storage permission first.
     */
    public void onDownloadStart(Activity activity, String url, String userAgent, String contentDisposition, String mimeType) {
        // Stored before the permission check so the request survives while the permission dialog
        // is shown; a second download started before the answer replaces the first.
        pendingUrl = url;
        pendingUserAgent = userAgent;
        pendingContentDisposition = contentDisposition;
        pendingMimeType = mimeType;
        // From Android 10 on the DownloadManager writes to the public folders without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            startPendingDownload(activity);
        }
    }

    /**
     * Queues the download kept while the permission was asked for; does nothing without one.
     */
    public void startPendingDownload(Activity activity) {
        if (pendingUrl != null) {
            UrlUtils.downloadFile(activity, pendingUrl, pendingUserAgent, pendingContentDisposition, pendingMimeType);
            // Clearing only the URL is enough because startPendingDownload tests nothing else, and
            // it stops a repeated call from queuing the same file twice.
            pendingUrl = null;
        }
    }
}

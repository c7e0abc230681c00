/*
 * IntentService handles one intent at a time on its worker thread, and the action string picks the
 * work. CHECK_UPDATE queries the update server with the package name and current version code.
 * DOWNLOAD_APK streams the APK into the cache directory while hashing it. DIRECT_INSTALL hands a
 * stored APK path to ApkInstaller and sends nothing itself. A check or a download always
 * broadcasts exactly one result, and RESULT_SUCCESS tells the receiver whether the other extras
 * are set.
 */
package com.seldedex.android.support.update;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.seldedex.android.support.SupportManager;
import com.seldedex.android.support.util.IoUtils;
import com.seldedex.android.support.util.VersionInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Checks the update server for a newer version, downloads its APK (checked against the MD5) and
 * starts a silent install. Each result goes back to UpdateManager as a local broadcast.
 */
public class UpdateService extends IntentService {
    /**
     * Requests and results use different prefixes, so a result broadcast can never match a request
     * action.
     */
    private static final String ACTION = "com.seldedex.support.update.service.intent.action.";
    private static final String RESULT = "com.seldedex.support.update.intent.action.";
    private static final String EXTRA = "com.seldedex.android.support.update.intent.extra.";

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if ((ACTION + "CHECK_UPDATE").equals(action)) {
            checkUpdate();
        } else if ((ACTION + "DOWNLOAD_APK").equals(action)) {
            // A missing extra arrives as null. A null URL makes new URL throw, and that is
            // reported as a failed download.
            downloadApk(intent.getStringExtra(EXTRA + "DOWNLOAD_URL"), intent.getStringExtra(EXTRA + "CHECKSUM"));
        } else if ((ACTION + "DIRECT_INSTALL").equals(action)) {
            ApkInstaller.getInstance(this).installSilently(intent.getStringExtra(EXTRA + "APK_PATH"));
        }
    }

    /**
     * Asks the update server for the latest version. It answers a JSON object with version_code,
     * download_url, md5 and expiration_time (epoch ms).
     */
    private void checkUpdate() {
        Intent result = new Intent(RESULT + "UPDATE_CHECK_COMPLETE");
        try {
            // Existing query parameters of the update URL are kept and these two are appended. For
            // package a.b at version 12 the query ends with package=a.b&version_code=12, and a
            // failed version lookup sends 0.
            String url = Uri.parse(SupportManager.getAppUpdateUrl()).buildUpon()
                    .appendQueryParameter("package", getPackageName())
                    .appendQueryParameter("version_code", String.valueOf(VersionInfo.getVersionCode(this)))
                    .build().toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                JSONObject json = new JSONObject(IoUtils.readStream(connection.getInputStream()));
                // Any missing key throws JSONException into the catch, so a success broadcast
                // always carries all four server values and CHECKED_TIME.
                result.putExtra(EXTRA + "LATEST_VERSION", json.getInt("version_code"));
                result.putExtra(EXTRA + "DOWNLOAD_URL", json.getString("download_url"));
                result.putExtra(EXTRA + "CHECKSUM", json.getString("md5"));
                result.putExtra(EXTRA + "EXPIRATION_TIME", json.getLong("expiration_time"));
                // CHECKED_TIME is the device clock when the reply was read; EXPIRATION_TIME is
                // passed on from the server unchanged.
                result.putExtra(EXTRA + "CHECKED_TIME", System.currentTimeMillis());
                result.putExtra(EXTRA + "RESULT_SUCCESS", true);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // The broad catch treats a bad URL, an IO error, a non-200 status and bad JSON alike:
            // the result has RESULT_SUCCESS false and no other extras.
            Log.e("Update check failed. e:" + e.getMessage());
            result.putExtra(EXTRA + "RESULT_SUCCESS", false);
        }
        // Sent on both paths, so the receiver gets exactly one answer per check request.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private void downloadApk(String downloadUrl, String checksum) {
        Intent result = new Intent(RESULT + "UPDATE_DOWNLOAD_COMPLETE");
        // The file name is fixed, so each download overwrites the previous APK.
        File apk = new File(getCacheDir(), "update.apk");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // The digest is created before reading starts, so every copied byte passes through it.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The status is not checked here. getInputStream throws an IOException for a status of
            // 400 or above, and the catch reports that as a failed download.
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                IoUtils.copy(new DigestInputStream(in, md5), out);
            } finally {
                IoUtils.closeQuietly(out);
                IoUtils.closeQuietly(in);
                connection.disconnect();
            }
            StringBuilder actual = new StringBuilder();
            // %02x writes two lowercase hex digits per byte, and a negative byte is printed
            // unsigned, so -1 gives "ff". The 16-byte MD5 becomes 32 characters.
            for (byte b : md5.digest()) {
                actual.append(String.format("%02x", b));
            }
            // The comparison ignores case, so an upper-case md5 from the server still matches. A
            // null checksum never matches and fails the download.
            if (!actual.toString().equalsIgnoreCase(checksum)) {
                throw new IOException("MD5 mismatch: " + actual);
            }
            // The computed hash is the one sent back, not the value that was passed in.
            result.putExtra(EXTRA + "CHECKSUM", actual.toString());
            result.putExtra(EXTRA + "APK_PATH", apk.getAbsolutePath());
            result.putExtra(EXTRA + "DOWNLOADED_TIME", System.currentTimeMillis());
            result.putExtra(EXTRA + "RESULT_SUCCESS", true);
        } catch (Exception e) {
            Log.e("APK download failed. e:" + e.getMessage());
            // Removes a partial or mismatched file so that no such APK stays in the cache.
            apk.delete();
            result.putExtra(EXTRA + "RESULT_SUCCESS", false);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}

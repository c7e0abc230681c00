package com.seldedex.mobile.browser;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.seldedex.mobile.browser.preferences.BrowserPreferences;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs on a background thread; urls[0] must be present.
 */
final class DataSavingSizeTask extends AsyncTask {
    final LightningView.LightningWebClient owner;

    DataSavingSizeTask(LightningView.LightningWebClient owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return doInBackground((String[])params);
    }

    // adds the size reported by a HEAD request to the total data saved
    private Void doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            // HEAD asks only for headers, so the size is learned without fetching the body.
            con.setRequestMethod("HEAD");
            con.connect();
            // A missing or empty Content-Length adds nothing.
            if(con.getHeaderFields().containsKey("Content-Length") && !TextUtils.isEmpty((CharSequence) con.getHeaderFields().get("Content-Length").get(0))) {
                BrowserPreferences prefs = this.owner.lightningView.preferences;
                float dataSaved = this.owner.lightningView.preferences.getTotalDataSaved();
                // Bytes become megabytes: a Content-Length of 2500000 adds 2.5. A non-numeric or
                // over-int value throws and is caught below.
                dataSaved += (float) ((double) Integer.parseInt(con.getHeaderFields().get("Content-Length").get(0))/1000000.0);
                prefs.editor.putFloat("totalDataSaved", dataSaved);
            }
        } catch (Exception e1) {
            String tag = LightningView.TAG;
            new StringBuilder("shouldInterceptRequest, run: ").append(e1.getMessage());
        }

        return null;
    }
}

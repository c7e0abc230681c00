package com.seldedex.mobile.browser;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.seldedex.mobile.browser.preferences.BrowserPreferences;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs on a background thread; urls[0] must be present.
 */
final class DataSavingSizeTask extends AsyncTask<String, Void, Void> {
    final LightningView.LightningWebClient owner;

    DataSavingSizeTask(LightningView.LightningWebClient owner) {
        this.owner = owner;
    }

    // adds the size reported by a HEAD request to the total data saved
    @Override
    protected final Void doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            // HEAD asks only for headers, so the size is learned without fetching the body.
            con.setRequestMethod("HEAD");
            con.connect();
            // A missing or empty Content-Length adds nothing. The header name is matched in any case.
            String length = con.getHeaderField("Content-Length");
            if(!TextUtils.isEmpty(length)) {
                BrowserPreferences prefs = this.owner.lightningView.preferences;
                float dataSaved = this.owner.lightningView.preferences.getTotalDataSaved();
                // Bytes become megabytes: a Content-Length of 2500000 adds 2.5. A non-numeric or
                // over-int value throws and is caught below.
                dataSaved += (float) ((double) Integer.parseInt(length)/1000000.0);
                prefs.editor.putFloat("totalDataSaved", dataSaved).apply();
            }
        } catch (Exception e1) {
        }

        return null;
    }
}

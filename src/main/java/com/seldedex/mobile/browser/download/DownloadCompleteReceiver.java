/*
 * Turns a DownloadManager completion broadcast into a snackbar on the current browser screen. One
 * shared instance is created lazily, and the screen fills in rootView before registering it.
 * onReceive queries the download by its id, reads its status and title, and chooses the success or
 * failure message. Nothing is shown while rootView is null.
 */
package com.seldedex.mobile.browser.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.seldedex.mobile.browser.multilaser.R;

/**
 * Announces a finished download on the browser screen. The screen sets activity and rootView and
 * registers it while it is in front.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DownloadCompleteReceiver instance;

    public Activity activity;
    public View rootView;

    public static synchronized DownloadCompleteReceiver getInstance() {
        if (instance == null) {
            instance = new DownloadCompleteReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        // query can return null, and then there is no cursor to read or close.
        if (cursor == null) {
            return;
        }
        try {
            // Only this app's downloads are announced to it; an unknown id shows nothing.
            if (rootView != null && cursor.moveToFirst()) {
                // Any status other than successful gets the generic failure text, and the title is
                // used only in the success message.
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                String message = status == DownloadManager.STATUS_SUCCESSFUL
                        ? context.getString(R.string.download_complete, title)
                        : context.getString(R.string.download_failed);
                Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
            }
        } finally {
            // Closed in finally so the cursor is released even when a column lookup or the
            // snackbar throws.
            cursor.close();
        }
    }
}

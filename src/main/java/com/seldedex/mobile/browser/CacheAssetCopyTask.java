package com.seldedex.mobile.browser;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.seldedex.android.support.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs off the UI thread; the Boolean argument must be supplied whenever a cached file already
 * exists.
 */
final class CacheAssetCopyTask extends AsyncTask<Boolean, Void, Void> {
    final MainActivity activity;
    final Context context;

    CacheAssetCopyTask(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    // copies the bundled "cache" assets into the cache dir; existing files are only replaced for cachePartner.png
    @Override
    protected final Void doInBackground(Boolean... replaceExisting) {
        AssetManager assets = context.getAssets();

        try {
            String[] names = assets.list("cache");
            int count = names.length;

            for(int index = 0; index < count; ++index) {
                String file = names[index];
                InputStream in = null;
                FileOutputStream out = null;

                try {
                    File copy = new File(context.getCacheDir(), file);
                    // A missing file is always copied, whatever the argument says.
                    if(!copy.exists()) {
                        new StringBuilder("Copy file: ").append(file).append("  as missing in cache");
                    } else {
                        // Any other existing file is skipped before a stream is opened.
                        if(!replaceExisting[0].booleanValue() || !"cachePartner.png".equalsIgnoreCase(file)) {
                            continue;
                        }

                    }

                    in = assets.open("cache/" + file);
                    out = new FileOutputStream(copy);
                    IoUtils.copy(in, out);
                } catch (Exception e2) {
                    // A failure on one file is caught, so the remaining assets are still copied. A
                    // partly written copy is deleted, so a later run copies it again.
                    if (out != null) {
                        new File(context.getCacheDir(), file).delete();
                    }
                } finally {
                    // Both streams are closed even when opening or copying failed; either may
                    // still be null.
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }
            }
        } catch (IOException e1) {
            // If listing the "cache" folder fails, nothing is copied.
            e1.printStackTrace();
        }

        return null;
    }
}

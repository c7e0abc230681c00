/*
 * When subscribed, produces a new file path for a saved page under the app's files directory. It
 * emits that path once and then completes; any exception goes to onError instead.
 */
package com.seldedex.mobile.browser;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

final class SavePageOnSubscribe implements Observable.OnSubscribe {
    final BrowserActivity activity;
    final String url;

    SavePageOnSubscribe(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void call(Object arg) {
        Subscriber subscriber = (Subscriber) arg;
        try {
            File dir = new File(this.activity.getFilesDir() + File.separator + "savedpages");
            if (!dir.exists()) {
                // The "savedpages" folder is created on first use.
                dir.mkdirs();
            }

            // The name is the URL's hash, an underscore, the current time in milliseconds and
            // ".mht". A URL hashing to -42, saved at time 1000, gives "-42_1000.mht", and the time
            // part keeps repeated saves of one URL apart.
            subscriber.onNext(
                new File(
                    dir,
                    Integer.toString(this.url.hashCode()) + "_" + Long.toString(System.currentTimeMillis()) + ".mht"
                ).getAbsolutePath()
            );
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }
}

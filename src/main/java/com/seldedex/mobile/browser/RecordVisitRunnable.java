/*
 * Captures a title and URL when it is built and, when run, hands both to the activity's history
 * manager to record the visit. Failures of the three caught kinds end the run quietly, and nothing
 * is returned or reported.
 */
package com.seldedex.mobile.browser;

import android.database.sqlite.SQLiteException;

final class RecordVisitRunnable implements Runnable {
    final MainActivity activity;
    final String title;
    final String url;

    RecordVisitRunnable(MainActivity activity, String title, String url) {
        this.activity = activity;
        this.title = title;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            // Records the visit; state, null and SQLite errors are swallowed so the running thread
            // keeps going.
            activity.historyManager.recordVisit(title, url);
        } catch (IllegalStateException | NullPointerException | SQLiteException ignore) {

        }
    }
}

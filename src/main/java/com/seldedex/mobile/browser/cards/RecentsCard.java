/*
 * Shows the user's most recent history entries as a grid card on the speed dial page, starting
 * hidden. A background task asks HistoryManager for a count derived from getDisplayRows() and
 * hands the list to setItems on the UI thread. The constructor starts one load, and each
 * onPageChanged starts another unless the card is paused. Clicks keep the grid's own handling and
 * then add to a session counter.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.model.HistoryManager;
import com.seldedex.mobile.browser.multilaser.R;

import java.util.List;

/**
 * Shows recent items on speed dial page.
 *
 */
public final class RecentsCard extends SpeedDialGridComponent {

    public RecentsCard(Context context, Bundle cardElement) {
        super(context, cardElement);
        setComponentTitle(getResources().getString(R.string.recents));

        setVisibility(View.GONE);

        // Four entries per display row: with 2 rows, 8 entries are requested.
        final int recentsCount = getDisplayRows() * 4;
        new RecentsLoadTask().execute(recentsCount);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {
        super.onItemClick(adapterView, arg1, arg2, arg3);

        UsageTracker.getInstance().incrementSessionStat("spRecentClickCount");
    }

    /**
     * The query runs off the UI thread, and onPostExecute runs on the UI thread, where setItems
     * can touch views.
     */
    private final class RecentsLoadTask extends AsyncTask<Integer, Object, List> {
        @Override
        protected final List doInBackground(Integer... params) {
            return HistoryManager.getInstance(context).getLastNItems(params[0], true);
        }

        @Override
        protected final void onPostExecute(List result) {
            setItems(result);
        }
    }

    @Override
    public void onPageChanged(int currentPage) {
        // While paused, page changes do not reload the recents.
        if (!paused) {
            final int recentsCount = getDisplayRows() * 4;
            new RecentsLoadTask().execute(recentsCount);
        }
    }
}

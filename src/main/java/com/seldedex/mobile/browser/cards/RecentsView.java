/*
 * Start-page card listing recently visited pages. LoadRecentsTask queries history off the UI
 * thread, and its onPostExecute hands the list to setItems and reattaches the long-press listener.
 * The card reloads on every page change unless paused. A long press opens a dialog whose three
 * actions bookmark the domain, bookmark the page or remove the entry; the three listeners share
 * that entry and dialog, and each dismisses it.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.model.HistoryManager;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.UrlUtils;

import java.util.List;

public class RecentsView extends SpeedDialGridComponent implements AdapterView.OnItemLongClickListener {
    static final String TAG = RecentsView.class.getSimpleName();
    private final int recentsLimit;

    public RecentsView(Context context, Bundle extras) {
        super(context, extras);
        recentsLimit = 10;
        setComponentTitle(getResources().getString(R.string.recents));
        rowsToDisplay = 5;
        layoutResId = R.layout.recents_list_item;
        // The card starts gone, and nothing is loaded until the asynchronous task below returns.
        setVisibility(View.GONE);

        // The first load passes 10 directly rather than reading recentsLimit, which holds the same
        // value.
        new LoadRecentsTask().execute(new Integer[]{10});
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
        // Runs after the base class has handled the click, then counts it in the session stats.
        UsageTracker.getInstance().incrementSessionStat("spRecentClickCount");
    }

    /**
     * Reloads the recently visited links unless paused
     *
     * @param newPage ignored here
     */
    @Override
    public final void onPageChanged(int newPage) {
        if (!paused) {
            new LoadRecentsTask().execute(new Integer[]{recentsLimit});
        }
    }

    @Override
    protected final void updateGridLayout() {
        int columns = getResources().getInteger(R.integer.recents_list_row_item_count);
        gridView.setNumColumns(columns);
        // Float division keeps the remainder: 7 items in 3 columns give ceil(2.33) = 3 rows, and
        // 12 items in 2 columns give 6 rows, capped to 5 visible. An empty adapter gives 0.
        totalRows = (int) Math.ceil(((float) gridView.getAdapter().getCount()) / columns);
        visibleRows = totalRows >= rowsToDisplay ? rowsToDisplay : totalRows;
        rowHeight = (int) getResources().getDimension(R.dimen.recents_list_row_height);
    }

    /**
     * Show a context menu for the item at the specified position
     *
     * @param position Position of the item in the view
     * @return true
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // Rows without an ItemHolder tag get no menu; returning true on every path consumes the
        // long press, so no item click follows it.
        if (view.getTag() == null) {
            return true;
        }

        final SpeedDialGridComponent.ItemHolder entry = (SpeedDialGridComponent.ItemHolder) view.getTag();
        String url = entry.url;

        if (!TextUtils.isEmpty(url)) {
            // The row's context must be an Activity, or this cast throws.
            Activity activity = (Activity) view.getContext();

            // Use {@link AlertDialog.Builder} to create the popup
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Get the layout inflater
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflate and set the layout for the dialog
            View dialogView = inflater.inflate(R.layout.recents_long_press_dialog, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();

            TextView linkView = (TextView) dialogView.findViewById(R.id.add_domain_bookmark);
            String domain = UrlUtils.extractDomain(url);

            // Long domains are cut to 30 characters plus an ellipsis, so a 40-character domain
            // shows as 33.
            if (domain.length() > 30) {
                domain = domain.substring(0, 30) + "...";
            }

            linkView.setText(String.format(getContext().getString(R.string.add_domain_bookmark), domain));
            linkView.setOnClickListener(new AddDomainBookmarkListener(this, entry, dialog));
            dialogView.findViewById(R.id.add_page_bookmark)
                    .setOnClickListener(new AddPageBookmarkListener(this, entry, dialog));
            dialogView.findViewById(R.id.remove_recent)
                    .setOnClickListener(new RemoveRecentListener(this, entry, dialog));

            dialog.show();
        }
        return true;
    }

    private final class LoadRecentsTask extends AsyncTask {
        private LoadRecentsTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // execute receives an Integer[] as its varargs array, so params is that array and this
            // cast holds; wrapping it in another Object[] would throw ClassCastException.
            Integer[] limits = (Integer[]) params;
            return HistoryManager.getInstance(context).getLastNItems(limits[0], true);
        }

        @Override
        protected final void onPostExecute(Object object) {
            // Runs on the UI thread, so the grid can be changed here.
            List items = (List) object;
            setItems(items);
            gridView.setGravity(Gravity.START);
            gridView.setVerticalSpacing(0);
            gridView.setOnItemLongClickListener(RecentsView.this);
        }
    }
}

/*
 * Handles a tap on a URL-bar suggestion row by loading either the row's title or its URL text. If
 * the URL line starts with the suggestion string resource, the title text is loaded; otherwise the
 * URL is loaded and is also copied into the URL field first. It then hides the keyboard, loads the
 * text and closes the current tab's drawer.
 */
package com.seldedex.mobile.browser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.UrlUtils;

final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    final BrowserActivity activity;
    final AutoCompleteTextView urlField;
    SuggestionClickListener(BrowserActivity activity, AutoCompleteTextView urlFilter) {
        this.activity = activity;
        this.urlField = urlFilter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String query;
            String urlView = ((TextView) view.findViewById(R.id.url)).getText().toString();
            if (urlView.startsWith(activity.appContext.getString(R.string.suggestion))) {
                query = ((TextView) view.findViewById(R.id.title)).getText().toString();
            } else {
                query = urlView;
                urlField.setText(query);
            }

            UrlUtils.hideKeyboard(urlField, activity.appContext);
            // The second argument is 1 here, where MainActivity.onResume passes 3 for intent
            // queries.
            activity.loadUrl(query, 1);
            if (activity.currentTab != null) {
                activity.currentTab.closeDrawer();
            }
        } catch (NullPointerException npe) {
        }
    }
}

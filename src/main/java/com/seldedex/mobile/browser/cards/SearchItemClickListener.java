/*
 * Handles a tap on a suggestion: the row's title text becomes the box text, the keyboard hides and
 * a search runs with code 4.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.UrlUtils;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchCardView searchCard;

    SearchItemClickListener(SearchCardView searchCard) {
        this.searchCard = searchCard;
    }

    @Override
    public final void onItemClick(AdapterView<?> av, View view, int position, long id) {
        // A row without a title view throws NullPointerException here, which is caught, so the tap
        // does nothing.
        try {
            String query = ((TextView) view.findViewById(R.id.title)).getText().toString();
            searchCard.searchBox.setText(query);
            UrlUtils.hideKeyboard(searchCard.searchBox, searchCard.getContext());
            searchCard.host.searchFromStartPage(query, 4);
        } catch (NullPointerException ignored) {
        }
    }
}

/*
 * When the card is collapsed and the box empty, a tap focuses the box and shows the keyboard, and
 * that focus lets the focus listener expand the card; otherwise it hides the keyboard and searches
 * the box text with code 3, even when empty.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.util.UrlUtils;

final class SearchButtonListener implements View.OnClickListener {
    final SearchCardView searchCard;

    SearchButtonListener(SearchCardView searchCard) {
        this.searchCard = searchCard;
    }

    @Override
    public final void onClick(View v) {
        if (!searchCard.expanded && (searchCard.searchBox.getText().toString()).isEmpty()) {
            searchCard.searchBox.requestFocus();
            UrlUtils.showKeyboard(searchCard.searchBox, searchCard.getContext());
        } else {
            UrlUtils.hideKeyboard(searchCard.searchBox, searchCard.getContext());
            searchCard.host.searchFromStartPage(searchCard.searchBox.getText().toString(), 3);
        }
    }
}

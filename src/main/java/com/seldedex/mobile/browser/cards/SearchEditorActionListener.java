/*
 * When the keyboard's search action fires, hides the keyboard and runs a search with code 3; it
 * returns true only for that action, so any other action goes on to default handling.
 */
package com.seldedex.mobile.browser.cards;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.UrlUtils;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchCardView searchCard;

    SearchEditorActionListener(SearchCardView searchCard) {
        this.searchCard = searchCard;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            UrlUtils.hideKeyboard(searchCard.searchBox, searchCard.getContext());
            searchCard.host.searchFromStartPage(searchCard.searchBox.getText().toString(), 3);
            handled = true;
        }
        return handled;
    }
}

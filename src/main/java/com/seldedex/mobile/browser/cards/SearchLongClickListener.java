/*
 * On a long press, marks the next focus change to be ignored and returns false, so the box's own
 * long-press handling still runs.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class SearchLongClickListener implements View.OnLongClickListener {
    final SearchCardView searchCard;

    SearchLongClickListener(SearchCardView searchCard) {
        this.searchCard = searchCard;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.searchCard.ignoreNextFocus = true;
        return false;
    }
}

/*
 * Expands the search card when the box gains focus and collapses it when focus is lost, except
 * that a pending ignoreNextFocus swallows one change of either kind and is then reset.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;
import android.widget.ScrollView;

final class SearchFocusListener implements View.OnFocusChangeListener {
    final SearchCardView searchCard;

    SearchFocusListener(SearchCardView searchCard) {
        this.searchCard = searchCard;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (searchCard.ignoreNextFocus) {
            searchCard.ignoreNextFocus = false;
        } else if (hasFocus) {
            // Expanding requires the grandparent to be a ScrollView; it is scrolled to the top
            // before the host is told and the card animates.
            if (!searchCard.expanded) {
                searchCard.expanded = true;
                ((ScrollView) searchCard.getParent().getParent()).smoothScrollTo(0, 0);
                searchCard.host.focusSearchBox();
                searchCard.animateCard(searchCard.expanded);
            }
        } else {
            searchCard.collapse();
        }
    }
}

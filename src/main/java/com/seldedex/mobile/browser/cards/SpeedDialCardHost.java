/*
 * Callbacks a start-page card implements for page changes, editing, showing, hiding, enabling,
 * disabling and refresh, plus access to its CardView.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v7.widget.CardView;

public interface SpeedDialCardHost {
    void onPageChanged(int newPage);

    void setEditable(boolean editable);

    void onCardShown();

    void onCardHidden();

    void onRefresh();

    CardView getCardView();

    void hideCard();

    void onCardEnabled();

    void onCardDisabled();
}

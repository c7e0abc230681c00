/*
 * Click handler for a card's name row: it flips the checked state, stores it in the activity's
 * card store under the card key held in the view's tag, and marks the activity's cards as changed.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * Turns the tapped card on or off. Read-only cards are disabled rows and get no taps.
 */
final class CardNameClickListener implements View.OnClickListener {
    final ManageCardsActivity.CardAdapter adapter;

    CardNameClickListener(ManageCardsActivity.CardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        CheckedTextView nameView = (CheckedTextView) view;
        // Toggled first so that isChecked below reads the new state.
        nameView.toggle();
        adapter.activity.cardStore.setCardEnabled((String) nameView.getTag(), nameView.isChecked());
        // The start page rebuilds the tab's cards after a toggle too.
        adapter.activity.orderChanged = true;
    }
}

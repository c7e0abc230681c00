/*
 * Listener for item toggles in a HumorCard's multi-choice dialog; it keeps the card but does
 * nothing when an item is toggled.
 */
package com.seldedex.mobile.browser.cards;

import android.content.DialogInterface;

final class ChoiceChangeListener implements DialogInterface.OnMultiChoiceClickListener {

    final HumorCard owner;

    ChoiceChangeListener(HumorCard owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }
}

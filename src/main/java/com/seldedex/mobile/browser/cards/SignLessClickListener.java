/*
 * Click handler on an AstrologyCard that collapses the sign reading, then logs the click.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class SignLessClickListener implements View.OnClickListener {
    final AstrologyCard owner;

    SignLessClickListener(AstrologyCard astrologyCard) {
        owner = astrologyCard;
    }

    @Override
    public final void onClick(View view) {
        // Collapses the reading back to two lines.
        owner.setSignViewState(false);
        // Every tap is logged, even when the reading is already collapsed.
        this.owner.logClick();
    }
}

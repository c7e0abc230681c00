/*
 * Back button on the sign view: it shows the birthday picker again, hides the sign view and logs a
 * click.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final AstrologyCard owner;

    BackClickListener(AstrologyCard astrologyCard) {
        owner = astrologyCard;
    }

    @Override
    public final void onClick(View view) {
        owner.birthdayView.setVisibility(View.VISIBLE);
        owner.signView.setVisibility(View.GONE);
        this.owner.logClick();
    }
}

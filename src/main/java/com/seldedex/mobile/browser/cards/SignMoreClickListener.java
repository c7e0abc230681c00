/*
 * More button on the sign view: it expands the sign detail and card height, then logs a click.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class SignMoreClickListener implements View.OnClickListener {
    final AstrologyCard owner;

    SignMoreClickListener(AstrologyCard astrologyCard) {
        owner = astrologyCard;
    }

    @Override
    public final void onClick(View view) {
        owner.setSignViewState(true);
        this.owner.logClick();
    }
}

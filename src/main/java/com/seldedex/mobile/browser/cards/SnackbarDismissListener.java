/*
 * Snackbar action listener that dismisses its own snackbar. HumorCard uses it to close the
 * pinch-to-zoom hint.
 */
package com.seldedex.mobile.browser.cards;

import android.support.design.widget.Snackbar;
import android.view.View;

final class SnackbarDismissListener implements View.OnClickListener {
    final HumorCard card;
    final Snackbar snackbar;

    SnackbarDismissListener(HumorCard card, Snackbar snackbar) {
        this.card = card;
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View v) {
        snackbar.dismiss();
    }
}

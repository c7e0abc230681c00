package com.seldedex.mobile.browser.cards;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class RemoveRecentListener implements View.OnClickListener {
    final RecentsView recentsView;
    final SpeedDialGridComponent.ItemHolder entry;
    final AlertDialog dialog;

    RemoveRecentListener(RecentsView recentsView, SpeedDialGridComponent.ItemHolder entry, AlertDialog dialog) {
        this.recentsView = recentsView;
        this.entry = entry;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The delete runs on a worker thread. onPageChanged(0) reloads the list, and does nothing
        // while the view is paused.
        new Thread(new RemoveRecentRunnable(this)).start();
        recentsView.onPageChanged(0);
        dialog.dismiss();
    }
}

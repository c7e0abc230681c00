package com.seldedex.mobile.browser.cards;

import android.os.AsyncTask;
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
        // The delete runs on the AsyncTask serial executor, so the reload that onPageChanged(0)
        // queues behind it finds the entry gone. The reload does nothing while the view is paused.
        AsyncTask.SERIAL_EXECUTOR.execute(new RemoveRecentRunnable(this));
        recentsView.onPageChanged(0);
        dialog.dismiss();
    }
}

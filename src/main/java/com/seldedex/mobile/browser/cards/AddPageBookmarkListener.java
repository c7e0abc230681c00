/*
 * Bookmarks a recent entry's full URL under the title shown in its row, on a new thread, then
 * dismisses the dialog.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

final class AddPageBookmarkListener implements View.OnClickListener {
    final RecentsView recentsView;
    final SpeedDialGridComponent.ItemHolder entry;
    final AlertDialog dialog;

    AddPageBookmarkListener(RecentsView recentsView, SpeedDialGridComponent.ItemHolder entry, AlertDialog dialog) {
        this.recentsView = recentsView;
        this.entry = entry;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String url = entry.url;
        // The title is whatever the row's TextView currently shows.
        String title = entry.titleView.getText().toString();

        // An empty or null URL saves nothing, but the dialog is still closed.
        if (!TextUtils.isEmpty(url)) {
            new Thread(new AddBookmarkRunnable(recentsView, title, url)).start();
        }

        this.dialog.dismiss();
    }
}

/*
 * Bookmarks only the origin of a recent entry's URL, using that origin as both title and URL, and
 * closes the dialog in every case.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import java.net.URI;
import java.net.URISyntaxException;

final class AddDomainBookmarkListener implements View.OnClickListener {
    final RecentsView recentsView;
    final SpeedDialGridComponent.ItemHolder entry;
    final AlertDialog dialog;

    AddDomainBookmarkListener(RecentsView recentsView, SpeedDialGridComponent.ItemHolder entry, AlertDialog dialog) {
        this.recentsView = recentsView;
        this.entry = entry;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            // Spaces become %20 first because URI rejects raw spaces; other malformed input throws
            // URISyntaxException and nothing is saved.
            URI uri = new URI(entry.url.replace(" ", "%20"));
            // Without a scheme or host the origin is empty, and nothing is saved.
            String url = uri.getScheme() == null || uri.getHost() == null ? "" : uri.getScheme() + "://" + uri.getHost();

            if (!TextUtils.isEmpty(url)) {
                new Thread(new AddBookmarkRunnable(recentsView, url, url)).start();
            }
        } catch (URISyntaxException exception) {
        } finally {
            dialog.dismiss();
        }
    }
}

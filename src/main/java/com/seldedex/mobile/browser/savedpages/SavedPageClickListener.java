/*
 * Opens a saved page when its row is tapped and marks it read. It builds an open-tab intent for
 * IncognitoActivity or MainActivity, depending on the adapter's incognito flag, marks it as a
 * saved-page load and points its data at the page's stored file. The page is taken from the holder
 * at click time, so a recycled row opens whatever page it currently shows.
 */
package com.seldedex.mobile.browser.savedpages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;

import java.io.File;

import rx.schedulers.Schedulers;

final class SavedPageClickListener implements View.OnClickListener {
    final SavedPagesAdapter.SavedPageViewHolder viewHolder;
    final SavedPagesAdapter adapter;

    SavedPageClickListener(SavedPagesAdapter.SavedPageViewHolder viewHolder, SavedPagesAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        Context context = view.getContext();

        Intent loadPageIntent = BrowserActivity.newOpenTabIntent(context,
                adapter.incognito ? IncognitoActivity.class : MainActivity.class);
        loadPageIntent.putExtra("com.seldedex.mobile.browser.intent.extra.LOAD_SAVED_PAGE", true);

        File file = new File(viewHolder.page.filePath);

        loadPageIntent.setData(Uri.fromFile(file));
        context.startActivity(loadPageIntent);

        // Only an unread page triggers a write. The update runs on an IO thread without waiting,
        // after the browser activity has been asked to start.
        if (viewHolder.page.state == SavedPage.STATE_UNREAD) {
            adapter.store.updateState(viewHolder.page.id, SavedPage.STATE_READ)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }
}

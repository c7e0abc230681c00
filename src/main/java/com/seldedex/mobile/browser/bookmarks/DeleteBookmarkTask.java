package com.seldedex.mobile.browser.bookmarks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class DeleteBookmarkTask implements Runnable {
    final DeleteBookmarkListener listener;

    DeleteBookmarkTask(DeleteBookmarkListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // Config bookmarks and type 5 are soft-deleted; everything else is deleted outright.
        // Either way the update broadcast goes out only when the store reports success.
        if (listener.bookmark.isFromConfig() || listener.bookmark.type == 5)
        {
            if (listener.adapter.store.softDeleteBookmarkItem(listener.bookmark))
                LocalBroadcastManager.getInstance(listener.adapter.context).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
        }
        else
        {
            if (listener.adapter.store.deleteBookmarkItem(listener.bookmark))
                LocalBroadcastManager.getInstance(listener.adapter.context).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
        }
    }
}

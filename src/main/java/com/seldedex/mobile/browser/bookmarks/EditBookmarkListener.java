package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class EditBookmarkListener implements DialogInterface.OnClickListener
{
    final Bookmark bookmark;
    final BookmarkListAdapter adapter;

    EditBookmarkListener(BookmarkListAdapter adapter, Bookmark bookmark)
    {
        this.adapter = adapter;
        this.bookmark = bookmark;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i)
    {
        // The update broadcast is sent right after the dialog is shown, not when it closes.
        adapter.showBookmarkDialog(bookmark);
        LocalBroadcastManager.getInstance(adapter.context).a(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }
}

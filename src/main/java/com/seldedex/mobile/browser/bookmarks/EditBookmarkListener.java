package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;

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
        // The update is broadcast by the dialog's save, once the store is written.
        adapter.showBookmarkDialog(bookmark);
    }
}

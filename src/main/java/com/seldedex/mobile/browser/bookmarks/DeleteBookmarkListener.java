/*
 * Delete button handler for the bookmark long-press dialog; a click hands this listener to a
 * DeleteBookmarkTask on a new thread, so the store delete runs off the UI thread.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;

final class DeleteBookmarkListener implements DialogInterface.OnClickListener
{
    final BookmarkListAdapter adapter;
    final Bookmark bookmark;


    DeleteBookmarkListener(BookmarkListAdapter adapter, Bookmark bookmark)
    {
        this.adapter = adapter;
        this.bookmark = bookmark;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i)
    {
        new Thread(new DeleteBookmarkTask(this)).start();
    }
}

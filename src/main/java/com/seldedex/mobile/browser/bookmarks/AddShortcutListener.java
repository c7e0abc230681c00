/*
 * Dialog button handler that, when clicked, asks UrlUtils to add a shortcut for one bookmark,
 * passing the adapter's context and the bookmark's URL and title.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;

import com.seldedex.mobile.browser.util.UrlUtils;

final class AddShortcutListener implements DialogInterface.OnClickListener
{
    final Bookmark bookmark;
    final BookmarkListAdapter adapter;

    AddShortcutListener(BookmarkListAdapter adapter, Bookmark bookmark)
    {
        this.adapter = adapter;
        this.bookmark = bookmark;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i)
    {
        UrlUtils.addShortcut(adapter.context, bookmark.url, bookmark.title);
    }
}

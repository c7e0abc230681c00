/*
 * Runnable started by the expand listener; off the UI thread, it writes the folder, whose
 * expandState is already 0, to the store through the listener's adapter.
 */
package com.seldedex.mobile.browser.bookmarks;

final class GroupExpandTask implements Runnable {
    final BookmarkListAdapter.GroupExpandListener listener;
    final BookmarkItem folder;

    GroupExpandTask(BookmarkListAdapter.GroupExpandListener listener, BookmarkItem folder)
    {
        this.listener = listener;
        this.folder = folder;
    }

    @Override
    public final void run()
    {
        // The cast holds because the listener only starts this task for a BookmarkFolder.
        listener.adapter.store.updateFolderState((BookmarkFolder) folder);
    }
}

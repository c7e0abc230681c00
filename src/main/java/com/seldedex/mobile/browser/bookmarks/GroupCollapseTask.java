/*
 * Runnable started by the collapse listener; off the UI thread, it writes the folder, whose
 * expandState is already 1, to the store through the listener's adapter.
 */
package com.seldedex.mobile.browser.bookmarks;

final class GroupCollapseTask implements Runnable {
    final BookmarkListAdapter.GroupCollapseListener listener;
    final BookmarkItem folder;

    GroupCollapseTask(BookmarkListAdapter.GroupCollapseListener listener, BookmarkItem folder)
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

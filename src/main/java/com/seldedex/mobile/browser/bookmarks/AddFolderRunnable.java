package com.seldedex.mobile.browser.bookmarks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Adds a bookmark folder and broadcasts the bookmark update.
 *
 */
final class AddFolderRunnable implements Runnable {
    /** Dialog fragment responsible for creating Bookmark folders. */
    final NewFolderDialog fragment;
    /** Name of the Bookmark folder to be added. */
    final String folderName;

    AddFolderRunnable(final NewFolderDialog dialog, final String name) {
        fragment = dialog;
        folderName = name;
    }

    /**
     * Create a folder with the name of {@link #folderName}.
     */
    @Override
    public final void run() {
        BookmarkFolder folder = new BookmarkFolder(0, 0, folderName, 0, false, 0);
        // The folder is built with zero ids and passed to the store; the store's result is not used.
        fragment.store.addBookmarkFolder(folder);

        // Broadcast the bookmark update.
        Intent intent = new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED");

        // The update is broadcast even when adding failed, so listeners reload the folders either
        // way.
        LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);

        // Kept in a static so AddBookmarkDialog.populateFolders can preselect the new folder.
        NewFolderDialog.folder = folder;
    }
}

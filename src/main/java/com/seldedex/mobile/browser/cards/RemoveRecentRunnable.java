/*
 * Deletes the long-pressed entry's URL from history through HistoryManager, taking the context
 * from the listener's recents view.
 */
package com.seldedex.mobile.browser.cards;

import com.seldedex.mobile.browser.model.HistoryManager;

final class RemoveRecentRunnable implements Runnable {
    final RemoveRecentListener listener;

    RemoveRecentRunnable(RemoveRecentListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        HistoryManager.getInstance(listener.recentsView.getContext()).deleteHistoryItem(listener.entry.url);
    }
}

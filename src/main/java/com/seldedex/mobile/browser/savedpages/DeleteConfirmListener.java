/*
 * Acts as both the dialog click handler and its own Rx action: onClick wraps this object in a
 * Completable, runs call on the io scheduler, and dismisses the dialog without waiting.
 */
package com.seldedex.mobile.browser.savedpages;

import android.content.DialogInterface;

import rx.Completable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Confirm button of the remove page dialog: deletes the page the menu was opened on, with its
 * file, on an io thread.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener, Action0 {
    final SavedPagesAdapter.SavedPageViewHolder.SavedPageMenuListener menuListener;
    private final SavedPage page;

    DeleteConfirmListener(SavedPagesAdapter.SavedPageViewHolder.SavedPageMenuListener menuListener) {
        this.menuListener = menuListener;
        // Taken now: the row may show another page by the time the dialog is answered.
        page = menuListener.holder.page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Subscribed with no handlers, so the dialog closes at once and the list updates when the
        // repository publishes the new pages.
        Completable.fromAction(this)
                .subscribeOn(Schedulers.io())
                .subscribe();
        dialog.dismiss();
    }

    @Override
    public final void call() {
        // The context comes from the row's view when the action runs, but only the page id
        // captured at construction is used.
        SavedPagesRepository.getInstance(menuListener.holder.itemView.getContext()).delete(page.id);
    }
}

/*
 * Positive-button handler for the remove-all confirmation. It runs DeleteAllOnSubscribe against
 * the activity's repository on an IO thread, then dismisses the dialog without waiting for the
 * delete to finish.
 */
package com.seldedex.mobile.browser.savedpages;

import android.content.DialogInterface;

import rx.Completable;
import rx.schedulers.Schedulers;

final class RemoveAllClickListener implements DialogInterface.OnClickListener {
    final SavedPagesActivity activity;

    RemoveAllClickListener(SavedPagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SavedPagesRepository repository = activity.store;

        Completable.create(new DeleteAllOnSubscribe(repository))
                .subscribeOn(Schedulers.io())
                .subscribe();

        // Runs right after subscribing, so the delete may still be in progress when the dialog
        // closes.
        dialog.dismiss();
    }
}

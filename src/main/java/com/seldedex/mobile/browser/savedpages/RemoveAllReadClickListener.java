/*
 * Positive-button handler for the remove-all-read confirmation. It runs DeleteReadOnSubscribe
 * against the activity's repository on an IO thread and dismisses the dialog without awaiting the
 * result.
 */
package com.seldedex.mobile.browser.savedpages;

import android.content.DialogInterface;

import rx.Completable;
import rx.schedulers.Schedulers;

final class RemoveAllReadClickListener implements DialogInterface.OnClickListener {
    final SavedPagesActivity activity;

    RemoveAllReadClickListener(SavedPagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)  {
        SavedPagesRepository repository = activity.store;

        Completable.create(new DeleteReadOnSubscribe(repository))
                .subscribeOn(Schedulers.io())
                .subscribe();

        dialog.dismiss();
    }
}

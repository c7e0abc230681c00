/*
 * Completable body that runs the repository's delete of read pages, with their files, on the
 * subscribing thread and then completes; an empty subscription is passed since the work cannot be
 * cancelled.
 */
package com.seldedex.mobile.browser.savedpages;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.subscriptions.Subscriptions;

/**
 * Deletes the saved pages marked read.
 */
final class DeleteReadOnSubscribe implements Completable.OnSubscribe {
    final SavedPagesRepository repository;

    DeleteReadOnSubscribe(SavedPagesRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void call(CompletableSubscriber subscriber) {
        subscriber.onSubscribe(Subscriptions.empty());
        repository.deleteRead();
        subscriber.onCompleted();
    }
}

/*
 * Completable body that runs the repository's full delete on the subscribing thread, then
 * completes; an empty subscription is passed because the synchronous work cannot be cancelled.
 */
package com.seldedex.mobile.browser.savedpages;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.subscriptions.Subscriptions;

/**
 * Deletes every saved page.
 */
final class DeleteAllOnSubscribe implements Completable.OnSubscribe {
    final SavedPagesRepository repository;

    DeleteAllOnSubscribe(SavedPagesRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void call(CompletableSubscriber subscriber) {
        subscriber.onSubscribe(Subscriptions.empty());
        repository.deleteAll();
        subscriber.onCompleted();
    }
}

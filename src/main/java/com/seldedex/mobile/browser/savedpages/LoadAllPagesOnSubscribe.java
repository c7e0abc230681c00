/*
 * Observable body that queries the repository once on the subscribing thread and emits the whole
 * list as one item, then completes; an empty table gives one empty list, not no items.
 */
package com.seldedex.mobile.browser.savedpages;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits every saved page, newest first.
 */
final class LoadAllPagesOnSubscribe implements Observable.OnSubscribe<List<SavedPage>> {
    final SavedPagesRepository repository;

    LoadAllPagesOnSubscribe(SavedPagesRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void call(Subscriber<? super List<SavedPage>> subscriber) {
        subscriber.onNext(repository.getAllPages());
        subscriber.onCompleted();
    }
}

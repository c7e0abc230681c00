/*
 * Observable body that inserts one saved page row through the repository on the subscribing thread
 * and emits a single Boolean, true when the insert succeeded, then completes.
 */
package com.seldedex.mobile.browser.savedpages;

import rx.Observable;
import rx.Subscriber;

/**
 * Records a page archived to filePath as an unread saved page; emits whether the row was written.
 */
public final class SavePageTask implements Observable.OnSubscribe<Boolean> {
    final SavedPagesRepository repository;
    final String filePath;
    final String url;
    final String title;
    final String faviconPath;

    public SavePageTask(SavedPagesRepository repository, String filePath, String url, String title, String faviconPath) {
        this.repository = repository;
        this.filePath = filePath;
        this.url = url;
        this.title = title;
        this.faviconPath = faviconPath;
    }

    @Override
    public final void call(Subscriber<? super Boolean> subscriber) {
        // A failed insert still emits false and completes rather than signalling an error.
        subscriber.onNext(repository.addPage(filePath, url, title, faviconPath));
        subscriber.onCompleted();
    }
}

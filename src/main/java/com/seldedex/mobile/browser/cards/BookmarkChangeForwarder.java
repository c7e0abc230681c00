/*
 * Relays bookmark-change callbacks to a BookmarkListCard, which reloads its grid by calling
 * onPageChanged with page 0.
 */
package com.seldedex.mobile.browser.cards;

import com.seldedex.mobile.browser.bookmarks.BookmarkObserver;

final class BookmarkChangeForwarder implements BookmarkObserver.BookmarkChangeListener {
    final BookmarkListCard card;

    BookmarkChangeForwarder(BookmarkListCard card) {
        this.card = card;
    }

    @Override
    public final void onBookmarksChanged() {
        card.onPageChanged(0);
    }
}

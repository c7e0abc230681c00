/*
 * Comparator that orders bookmark lists by their numeric order field.
 */
package com.seldedex.mobile.browser.helpers.comparators;

import com.seldedex.mobile.browser.model.BookmarkEntry;

import java.util.Comparator;

/**
 * Sorts bookmark entries by their order, lowest first.
 */
public class BookmarkEntryComparator implements Comparator<BookmarkEntry> {
    @Override
    public int compare(BookmarkEntry lhs, BookmarkEntry rhs) {
        // Integer.compare avoids the overflow that subtracting two large order values could cause.
        return Integer.compare(lhs.order, rhs.order);
    }
}

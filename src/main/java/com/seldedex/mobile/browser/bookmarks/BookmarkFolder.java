/*
 * A bookmark tree node created with type 1 that holds its child items and two pieces of display
 * state: a hidden flag and an expand state. Equality and hashing use only the id and title, so two
 * folders with the same id and title compare equal whatever their children or parent.
 */
package com.seldedex.mobile.browser.bookmarks;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkFolder extends BookmarkItem
    {
        public List<BookmarkItem> children = new ArrayList<>();
        /**
         * When set, the adapter reports no children for this folder, and hides its header title as
         * well.
         */
        boolean hidden;
        /**
         * The adapter's listeners set this to 0 on expand and to 1 on collapse before persisting
         * it.
         */
        int expandState;

        public BookmarkFolder(int id, Integer parentId, String title, Integer nextNodeId, boolean hidden, int expandState)
        {
            super(id, parentId, 1, title, nextNodeId);
            this.hidden = hidden;
            this.expandState = expandState;
        }

        @Override
        public final int hashCode()
        {
            int result = 0;
            result = 31 * result + id;
            result = 31 * result + title.hashCode();
            return result;
        }

        @Override
        public final boolean equals(Object o)
        {
            boolean result = false;
            if (o instanceof BookmarkFolder)
            {
                BookmarkFolder item = (BookmarkFolder) o;
                result = (id == item.id) && (title.equals(item.title));
            }
            return result;
        }

        @Override
        public final String toString()
        {
            return "node_id: " + id + " title: " + title;
        }
    }

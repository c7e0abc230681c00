package com.seldedex.mobile.browser.bookmarks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.util.UrlUtils;

class BrowserBookmarksReader {

  private static final String TAG = BrowserBookmarksReader.class.getSimpleName();

  private final Context context;

  public BrowserBookmarksReader(Context context) {
    super();
    this.context = context;
  }

  /**
   * Queries the provider twice: once through hasBookmarks() and once for the rows. Returns null
   * when the rows could not be read, so a partial list is not taken for the whole.
   */
  public List<BookmarkEntry> readBookmarks() {
    final List<BookmarkEntry> bookmarks = new ArrayList<>();
    if (hasBookmarks()) {
      final Cursor cursor = queryBookmarks();
      if (null != cursor) {
        try {
          for (int i = 0; i < cursor.getColumnCount(); i++) {
            cursor.getColumnName(i);
          }
          while (cursor.moveToNext()) {
            // Column indices follow the projection order: 0 is url, 1 is title and 2 is bookmark.
            final int isBookmark = cursor.getInt(2);
            if (1 == isBookmark) {
              String url = cursor.getString(0);
              String title = cursor.getString(1);
              if (null != url && !url.isEmpty()) {
                // When the title is missing, use the URL to generate it
                if (null == title || title.isEmpty()) {
                  title = UrlUtils.titleFromUrl(url);
                }

                bookmarks.add(new BookmarkEntry(url, title));
              }
            }
          }
        } catch (Exception e) {
          e.getMessage();
          return null;
        } finally {
          // The cursor is closed on every path, including the null return.
          cursor.close();
        }
      }
    }
    return bookmarks;
  }

  public boolean hasBookmarks() {
    final Cursor cursor = queryBookmarks();
    if (cursor != null) {
      cursor.close();
    }
    // True means only that the provider answered; the cursor may have held zero rows.
    return cursor != null;
  }

  private Cursor queryBookmarks() {
    Cursor cursor = null;
    final Uri uri = Uri.parse("content://browser/bookmarks");
    try {
      // Only IllegalArgumentException is caught, which leaves cursor null; other exceptions from
      // the resolver reach the caller.
      cursor =
          context
              .getContentResolver()
              .query(
                  uri,
                  new String[] {
                    "url", "title", "bookmark"
                  },
                  null,
                  null,
                  null);
    } catch (IllegalArgumentException e) {
    }
    return cursor;
  }
}

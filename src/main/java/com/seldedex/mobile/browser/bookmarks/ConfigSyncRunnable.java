package com.seldedex.mobile.browser.bookmarks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.HistoryDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Helper {@link Runnable} that syncs default config bookmarks in a background thread. */
final class ConfigSyncRunnable implements Runnable {
  final BookmarkManager manager;

  ConfigSyncRunnable(BookmarkManager manager) {
    this.manager = manager;
  }

  /**
   * Resyncs the config bookmarks: read-only bookmarks are dropped first, then config URLs already
   * stored are removed, then everything is imported again.
   */
  public final void run() {
    // The database is opened (and upgraded) before the store's lock is taken, as in
    // ReloadBookmarksRunnable.
    HistoryDatabaseHelper.getInstance(this.manager.context).getWritableDatabase();
    this.manager.store.deleteReadOnlyBookmarks();

    List<BookmarkItem> bookmarkItems = new ArrayList<>();
    bookmarkItems.addAll(this.manager.getAllItems());
    Map<String, Bookmark> items = new HashMap<>(bookmarkItems.size());
    boolean hasConfigBookmark = false;
    for (BookmarkItem bm : bookmarkItems) {
      // Type 1 items are neither indexed nor checked as config bookmarks.
      if (bm.type == 1) {
        continue;
      }
      // Stops at the first config bookmark. In that branch the URL map is not used.
      if (bm.isFromConfig()) {
        hasConfigBookmark = true;
        break;
      }
      // Keyed by URL; with duplicate URLs the later item wins.
      items.put(((Bookmark) bm).url, (Bookmark) bm);
    }

    if (hasConfigBookmark) {
      this.manager.store.deleteConfigBookmarks();
    } else {
      JSONArray array = AppConfig.getInstance().getDefaultBookmarks();
      // With no config bookmarks nothing is imported, not even through importFromConfig.
      if (array == null) {
        return;
      }
      try {
        // Remove stored copies of the config bookmarks before they are imported again
        for (int i = 0; i < array.length(); i++) {
          JSONObject bm = array.getJSONObject(i);
          String url = bm.getString("url");
          if (items.containsKey(url)) {
            this.manager.store.deleteBookmarkItem(items.get(url));
          }
        }

      } catch (JSONException e) {
      }
    }
    this.manager.importFromConfig();
  }
}

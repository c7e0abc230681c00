package com.seldedex.mobile.browser.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.seldedex.mobile.browser.cards.InterstitialCache;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.multilaser.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public interface for importing, exporting and syncing bookmarks on top of {@link
 * BookmarkStore}.
 */
public final class BookmarkManager {

  /**
   * Lazily created, shared instance. It holds only the application context, so an Activity passed
   * in is never retained.
   */
  private static BookmarkManager instance;

  final BookmarkStore store;
  final Context context;

  private BookmarkManager(Context c) {
    this.context = c.getApplicationContext();
    this.store = BookmarkStore.getInstance(this.context);
  }

  public static BookmarkManager getInstance(Context c) {
    if (instance == null) {
      instance = new BookmarkManager(c);
    }
    return instance;
  }

  /**
   * Reads the two legacy files in lockstep: line n of "bookurl" pairs with line n of "bookmarks".
   * If either file is missing or unreadable, the result is an empty list or a partial one, never
   * null.
   */
  public static List<BookmarkEntry> readLegacyBookmarks(Context c) {
    List<BookmarkEntry> entries = new ArrayList<>();
    File bkurl = new File(c.getFilesDir(), "bookurl");
    File bk = new File(c.getFilesDir(), "bookmarks");

    try (BufferedReader urlReader = new BufferedReader(new FileReader(bkurl));
        BufferedReader bkReader = new BufferedReader(new FileReader(bk))) {
      String url;

      while ((url = urlReader.readLine()) != null) {
        String title = bkReader.readLine();
        // Stops at the end of the shorter file, so extra lines in the longer one are dropped.
        if (title == null) {
          break;
        }
        entries.add(new BookmarkEntry(url, title, R.drawable.ic_bookmark));
      }
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
    }
    return entries;
  }

  /**
   * Flattens the store into entries. Only Bookmark instances are kept; a folder's bookmarks
   * follow it and carry its title.
   */
  @Deprecated
  private synchronized List<BookmarkEntry> getLegacyBookmarkList() {
    List<BookmarkItem> bookmarks = new ArrayList<>();
    for (BookmarkItem item : this.getAllItems()) {
      bookmarks.add(item);
      if (item instanceof BookmarkFolder) {
        bookmarks.addAll(((BookmarkFolder) item).children);
      }
    }
    List<BookmarkEntry> entries = new ArrayList<>();
    int i = 0;
    String folderName = "";

    for (BookmarkItem bookmarkItem : bookmarks) {
      BookmarkEntry entryLine = new BookmarkEntry();
      if (bookmarkItem instanceof BookmarkFolder) {
        folderName = bookmarkItem.title;
      }
      if (bookmarkItem instanceof Bookmark) {
        if (bookmarkItem.parentId != 0) {
          entryLine.folderName = folderName;
        }
        entryLine.title = bookmarkItem.title;
        entryLine.url = ((Bookmark) bookmarkItem).url;
        entryLine.iconResId = R.drawable.ic_bookmark;
        // The order counts kept bookmarks only. For items [bm, folder, bm] it gives 0 and 1, with
        // no gap.
        entryLine.order = i;

        entries.add(entryLine);
        i++;
      }
    }
    return entries;
  }

  public synchronized List<BookmarkItem> getAllItems() {
    return this.store.getBookmarks();
  }

  /**
   * Export bookmarks to the public downloads directory.
   *
   * @return path of the file on success or null on failure.
   */
  public synchronized String exportBookmarks() {
    String path = null;
    List<BookmarkEntry> entries = this.getLegacyBookmarkList();
    int i = 0;
    File file =
        new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "BookmarksExport.txt");
    // Probes for a free name. If BookmarksExport.txt and BookmarksExport-1.txt exist, this writes
    // BookmarksExport-2.txt.
    while (file.exists()) {
      i++;
      file =
          new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
              "BookmarksExport-" + i + ".txt");
    }
    try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, false))) {
      // One JSON object per line, with title, url, folder and order. This is the format
      // importFromFile parses.
      for (BookmarkEntry entry : entries) {
        JSONObject json = new JSONObject();
        json.put("title", entry.title);
        json.put("url", entry.url);
        json.put("folder", entry.folderName);
        json.put("order", entry.order);
        bw.write(json.toString());
        bw.newLine();
      }
      // Closed here as well, so a failed flush is not reported as a written file.
      bw.close();
      path = file.getPath();
    } catch (IOException | JSONException e) {
    }
    return path;
  }

  /**
   * Synchronize the default bookmarks defined in the app config, using a background thread.
   */
  public synchronized void syncFromConfigAsync() {
    new Thread(new ConfigSyncRunnable(this)).start();
  }

  /** Helper method for {@link #syncFromConfigAsync()} */
  final synchronized void importFromConfig() {
    AppConfig appConfig = AppConfig.getInstance();
    JSONArray array = appConfig.getDefaultBookmarks();
    JSONObject bookmarksSettings = appConfig.settings.getJsonObject("bookmarks");
    final boolean defaultBookmarksReadOnly =
        bookmarksSettings != null && bookmarksSettings.optBoolean("readOnly");
    final int type;
    if (defaultBookmarksReadOnly) {
      type = 2;
    } else {
      type = 3;
    }

    InterstitialCache cache = InterstitialCache.getInstance(this.context);
    if (null != array) {
      try {
        int index = array.length();
        // Config entries are walked from the last to the first
        for (int i = 0; i < array.length(); i++) {
          index = index - 1;
          // A missing "name" or "url" throws to the outer catch and stops the remaining entries.
          JSONObject bm = array.getJSONObject(index);
          String title = bm.getString("name");
          String url = bm.getString("url");
          if (bm.has("folder")) {
            JSONArray folderArray = bm.getJSONArray("folder");
            // Only the first element of the "folder" array is used.
            JSONObject folder = folderArray.getJSONObject(0);
            String folderName = folder.getString("name");
            int parentFolderId = this.store.getFolderIdByName(folderName);
            // An id of 0 means no folder with that name exists. The folder is created, then looked
            // up again to get its id.
            if (parentFolderId == 0) {
              BookmarkFolder parentFolder =
                  new BookmarkFolder(
                      0,
                      0,
                      folderName,
                      0,
                      folder.getBoolean("isHidden"),
                      0);
              this.store.addBookmarkFolder(parentFolder);
              parentFolderId = this.store.getFolderIdByName(folderName);
            }

            // If the folder still has no positive id, the bookmark is skipped.
            if (parentFolderId > 0) {
              Bookmark bookmark =
                  new Bookmark(0, parentFolderId, title, 0, url, type);
              this.store.addBookmarkToExistingFolder(bookmark);
            }
          } else {
            this.store.addBookmarkToRoot(new Bookmark(0, 0, title, 0, url, type), true, false);
          }
          // Ad data is handled in its own try, so a bad or missing "pkgId" or "adSource" does not
          // stop the bookmark import.
          if (bm.has("adSource")) {
            SharedPreferences.Editor editor =
                cache.appContext
                    .getSharedPreferences("interstitial_prefs", Context.MODE_PRIVATE)
                    .edit();
            try {
              String cachedUrl = bm.getString("url");

              String cachedPkgId = bm.getString("pkgId");
              String adSource = bm.getString("adSource");
              String unitId = AppConfig.getInstance().getAdUnitId(adSource);
              String adUnitHumanName = AppConfig.getInstance().getAdUnitName(adSource, adSource);
              InterstitialCache.CachedAd cachedAd = cache.new CachedAd(cachedUrl, cachedPkgId, unitId, adUnitHumanName);
              cache.adCache.put(cachedUrl, cachedAd);
              cache.urlHashSet.add(cachedAd.urlHash);
              // The whole hash set is written back to the prefs after each added URL.
              editor
                  .putStringSet("urlHashSet", cache.urlHashSet)
                  .apply();
            } catch (JSONException ignored) {
            } catch (Exception e) {
              e.getMessage();
            }
          }
        }
      } catch (JSONException e) {
      }
    }
  }

  /** Import the bookmarks of the default browser in a background task. */
  public synchronized void importFromBrowser(Activity activity) {
    new BrowserImportTask(activity)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  /**
   * Import all bookmarks from the file.
   *
   * @param exportedFile the file from which bookmarks are imported
   * @return the number of bookmarks imported, if success, {@code -1} if the given file is null, or
   *     {@code -2} if error occurred.
   */
  public synchronized int importFromFile(File exportedFile) {
    // Return codes: -1 for a null file, -2 for an I/O or JSON error, otherwise the number of lines
    // parsed.
    if (null == exportedFile) {
      return -1;
    }

    int count = 0;
    List<BookmarkEntry> entries = new ArrayList<>();
    try (BufferedReader reader = new BufferedReader(new FileReader(exportedFile))) {
      String line;

      while ((line = reader.readLine()) != null) {
        // Each line must be a complete JSON object with all four keys. One bad line fails the
        // whole import, and nothing is stored.
        JSONObject bookmark = new JSONObject(line);

        BookmarkEntry entry = new BookmarkEntry();
        entry.title = bookmark.getString("title");
        entry.url = bookmark.getString("url");
        entry.folderName = bookmark.getString("folder");
        entry.order = bookmark.getInt("order");
        entries.add(entry);
        count++;
      }

      // Storing happens on a background thread, so the count is returned before the entries are in
      // the store.
      new Thread(new ImportListRunnable(this, entries)).start();

      return count;
    } catch (IOException | JSONException e) {
      return -2;
    }
  }

  public interface ImportListener {
    /** Invoked when import is complete successfully. */
    void onImported(int count);

    /** Invoked when the default browser's bookmarks could not be accessed. */
    void onImportFailed();
  }

  /**
   * Result contract: null means the browser provider could not be queried or its rows could not
   * be read, which leads to onImportFailed. 0 or more is the count imported. Only an Activity
   * implementing ImportListener is notified.
   */
  private final class BrowserImportTask extends AsyncTask<Void, Void, Integer> {

    final Activity activity;

    @Override
    protected final Integer doInBackground(final Void... params) {
      Integer ret = null;

      final BrowserBookmarksReader browserBookmarksReader = new BrowserBookmarksReader(activity);
      if (browserBookmarksReader.hasBookmarks()) {
        List<BookmarkEntry> bookmarks = browserBookmarksReader.readBookmarks();
        // null when the rows could not be read, which is reported as a failed import
        ret = bookmarks == null ? null : 0;

        if (bookmarks != null && !bookmarks.isEmpty()) {
          store.addBookmarkEntries(bookmarks);
          ret = bookmarks.size();
        }
      }
      return ret;
    }

    @Override
    protected final void onPostExecute(Integer count) {
      super.onPostExecute(count);

      if (activity instanceof ImportListener) {
        final ImportListener l = (ImportListener) activity;
        if (null == count) {
          l.onImportFailed();
        } else {
          l.onImported(count);
        }
      }
    }

    public BrowserImportTask(Activity activity) {
      this.activity = activity;
    }
  }
}

/*
 * Builds URL-bar suggestions from three sources: search terms fetched over HTTP from baseUrl plus
 * the encoded text, bookmarks that a background task loads into a volatile field, and history from
 * HistoryManager. suggest runs all three lookups and merge takes up to five entries round-robin.
 * The comparator then moves bookmark entries first and ic_history entries next. setBaseUrl must be
 * called before any network lookup. The lookup methods are synchronized on the instance, so a slow
 * network fetch holds up other callers.
 */
package com.seldedex.mobile.browser.suggest;

import android.content.Context;
import android.os.AsyncTask;

import com.seldedex.android.support.net.NetworkUtils;
import com.seldedex.mobile.browser.bookmarks.BookmarkStore;
import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.multilaser.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SuggestionFetcher {
    private final static String tag = SuggestionFetcher.class.getSimpleName();
    /**
     * Shared by every instance; if it is never set, the URL string starts with null, the URL
     * constructor throws, and the fetch returns an empty list.
     */
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        SuggestionFetcher.baseUrl = baseUrl;
    }

    /**
     * Ranks by icon: ic_bookmark first, then ic_history, then any other icon; equal icons compare
     * equal, so the stable sort keeps their merge order.
     */
    private final static class SuggestionComparator implements Comparator {


        @Override
        public final int compare(Object object1, Object object2) {
            BookmarkEntry entry1 = (BookmarkEntry) object1;
            BookmarkEntry entry2 = (BookmarkEntry) object2;
            if (entry1.iconResId == entry2.iconResId) {
                return 0;
            } else if (entry1.iconResId == R.drawable.ic_bookmark) {
                return -1;
            } else if (entry2.iconResId == R.drawable.ic_bookmark) {
                return 1;
            } else if (entry1.iconResId == R.drawable.ic_history) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    private final SuggestionComparator comparator = new SuggestionComparator();
    private final BookmarkStore store;
    /**
     * Null until the first BookmarkLoader finishes; volatile so that a list assigned on the main
     * thread is seen by lookups on the filter's worker thread.
     */
    private volatile List<BookmarkEntry> bookmarks = null;

    public SuggestionFetcher(Context context) {
        super();
        this.store = BookmarkStore.getInstance(context);
        this.loadBookmarks();
    }

    private final class BookmarkLoader extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] unused) {
            return store.getSortedBookmarkEntries();
        }

        @Override
        protected final void onPostExecute(Object result) {
            List<BookmarkEntry> entries = (List<BookmarkEntry>) result;
            bookmarks = entries;
        }
    }

    /**
     * Each call starts a new AsyncTask; whichever finishes last decides which list stays.
     */
    public final synchronized void loadBookmarks() {
        (new BookmarkLoader()).execute(new String[0]);
    }

    public final synchronized List<BookmarkEntry> fetchSuggestions(String text, Context context) {
        List<BookmarkEntry> results;
        // Without a connection no request is made and the caller gets an empty list.
        if (!NetworkUtils.isConnected(context)) {
            results = new ArrayList<BookmarkEntry>();
            return results;
        }
        results = new ArrayList<BookmarkEntry>();
        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        InputStream inputStream = null;
        // A JSON or I/O failure stops the loop silently and returns the entries added so far.
        try {
            final URL url = new URL(baseUrl + text);
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            final Reader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            final String suggestData = readAll(reader);
            // The response must be a JSON array whose element 1 is an array of suggestion strings;
            // each of the first five becomes an entry that uses the string as both title and URL,
            // with the search icon.
            final JSONArray jsonArray = new JSONArray(suggestData).getJSONArray(1);
            if (jsonArray != null) {
                int len = jsonArray.length();
                len = Math.min(len, 5);
                for (int i = 0; i < len; i++) {
                    final String sg = jsonArray.get(i).toString();
                    results.add(new BookmarkEntry(sg, sg, R.drawable.ic_search));

                }
            }

        } catch (JSONException | IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return results;
    }

    private static String readAll(final Reader rd) throws IOException {
        final StringBuilder sb = new StringBuilder();
        // Reads one char at a time until -1; the BufferedReader keeps these single reads from
        // going to the stream each time.
        for (int cp = rd.read(); cp != -1; cp = rd.read()) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    private synchronized List<BookmarkEntry> matchBookmarks(String text) {
        final List<BookmarkEntry> results = new ArrayList<BookmarkEntry>();
        // One read of the field: a list the loader swaps in meanwhile is seen on the next lookup.
        final List<BookmarkEntry> bookmarks = this.bookmarks;
        int count = 0;
        if (bookmarks == null) {
            return results;
        }
        for (int n = 0; n < bookmarks.size() && count < 5; n++) {
            // Every entry scanned gets the bookmark icon, which changes the shared list's entries
            // so the comparator ranks them first; entries after the fifth match are left
            // unchanged.
            bookmarks.get(n).iconResId = R.drawable.ic_bookmark;
            //check if title starts with the given string
            if (bookmarks.get(n).title.toLowerCase(Locale.getDefault()).startsWith(text)) {
                results.add(bookmarks.get(n));
                count += 1;
            } else if (bookmarks.get(n).url.contains(text)) {
                results.add(bookmarks.get(n));
                count += 1;
            }
        }
        return results;
    }

    private synchronized List<BookmarkEntry> matchHistory(String text, Context context) {
        return com.seldedex.mobile.browser.model.HistoryManager.getInstance(context).findItemsContaining(text);
    }

    /**
     * Also makes the network request, so this call blocks for the whole fetch.
     */
    public final synchronized List<BookmarkEntry> suggest(String text, Context context) {
        final List<BookmarkEntry> internet = fetchSuggestions(text, context);
        final List<BookmarkEntry> bookmarks = matchBookmarks(text);
        final List<BookmarkEntry> history = matchHistory(text, context);
        final List<BookmarkEntry> suggestion = merge(bookmarks, history, internet);
        Collections.sort(suggestion, comparator);
        return suggestion;
    }

    private synchronized List<BookmarkEntry> merge(List<BookmarkEntry> bookmarks,
                                                   List<BookmarkEntry> history,
                                                   List<BookmarkEntry> internet) {
        List<BookmarkEntry> suggestion = new ArrayList<BookmarkEntry>(5);
        // If any source list is null, the result is empty.
        if (bookmarks != null && history != null && internet != null) {
            Iterator<BookmarkEntry> bookI = bookmarks.iterator();
            Iterator<BookmarkEntry> histI = history.iterator();
            Iterator<BookmarkEntry> inetI = internet.listIterator();
            // Each pass takes one bookmark, one network entry, then one history entry, and stops
            // at five. Example: 3 bookmarks, 5 network and 2 history entries give b1, i1, h1, b2,
            // i2; the sort in suggest turns this into b1, b2, then h1 if it has the history icon,
            // then i1, i2.
            while (suggestion.size() < 5 && (bookI.hasNext() || inetI.hasNext() || histI.hasNext())) {
                if (bookI.hasNext()) {
                    suggestion.add(bookI.next());
                }
                if (inetI.hasNext() && suggestion.size() < 5) {
                    suggestion.add(inetI.next());
                }
                if (histI.hasNext() && suggestion.size() < 5) {
                    suggestion.add(histI.next());
                }

            }

        }
        return suggestion;
    }
}

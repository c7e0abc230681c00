/*
 * Speed dial grid card that lists bookmarks from one named folder, or all bookmarks in the store's
 * sorted order. BookmarkLoadTask runs the query off the main thread. Its onPostExecute adds an ad
 * slot at position 0 when adLoaded is set, a saved-pages tile on KitKat and up, and an add tile
 * last, then hands the list to setItems. Bookmark updates arrive through a BookmarkObserver built
 * with a BookmarkChangeForwarder, whose receiver is registered only between onResume and onPause.
 * Clicking a bookmark whose URL got an interstitial in onUrlBound may show that ad, subject to the
 * shared InterstitialCache limits.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.seldedex.ads.AdLogger;
import com.seldedex.mobile.browser.BrowserViewCallbacks;
import com.seldedex.mobile.browser.HistoryDatabaseHelper;
import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.bookmarks.AddBookmarkDialog;
import com.seldedex.mobile.browser.bookmarks.Bookmark;
import com.seldedex.mobile.browser.bookmarks.BookmarkFolder;
import com.seldedex.mobile.browser.bookmarks.BookmarkItem;
import com.seldedex.mobile.browser.bookmarks.BookmarkStore;
import com.seldedex.mobile.browser.bookmarks.BookmarkObserver;
import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.savedpages.SavedPagesActivity;
import com.seldedex.mobile.browser.util.BrowserHost;
import com.seldedex.mobile.browser.util.UrlUtils;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Speed dial card that shows a grid of user bookmarks.
 */
public final class BookmarkListCard extends SpeedDialGridComponent implements BookmarkAdCard.AdLoadListener, CardLifecycle, MoPubNativeAdLoadedListener {

    /**
     * Set by onAdLoaded and cleared by onAdRemoved. While it is true, slot 0 holds adItem in the
     * data list and adView in the grid.
     */
    private boolean adLoaded;
    private BookmarkAdCard adView;
    /**
     * One InterstitialView per bookmark URL that had a cached ad when first bound. It is filled in
     * onUrlBound and emptied in onDestroy.
     */
    private final Map<String, InterstitialView> adsByUrl = new HashMap<>();
    private BookmarkEntry addItem;
    /**
     * Stays null below KitKat, and onPostExecute only appends it on KitKat and up.
     */
    private BookmarkEntry savedPagesItem;
    /**
     * Entry with no fields set. It only reserves position 0, because getItemView returns adView
     * for that slot.
     */
    private BookmarkEntry adItem;
    /**
     * Shared cache instance. The constructor overwrites its limits from params, so the last card
     * built sets them for all users.
     */
    private InterstitialCache adConfig;
    private BookmarkObserver bookmarkReceiver;
    private boolean isIncognito;

    /**
     * Only the first name is used. Null or empty loads all bookmarks instead of one folder.
     */
    private ArrayList<String> bookmarkFolders;
    /**
     * Null or empty means no ad card is built, so adView stays null and every adView call is
     * skipped.
     */
    private String adUnitId;

    public BookmarkListCard(Context context, Bundle params, BrowserHost host) {
        super(context, params);

        if (params != null) {
            String title = params.getString("title", "");
            // The title is lowercased and looked up as a string resource name. getIdentifier
            // returns 0 when nothing matches (for example a missing title, which defaults to ""),
            // and then no title is set.
            int titleResId = context.getResources().getIdentifier(title.toLowerCase(), "string", context.getPackageName());
            if (titleResId != 0) {
                setComponentTitle(context.getString(titleResId));
            }
            // With null params these stay null and isIncognito stays false, so all bookmarks load
            // and no ad card is built.
            bookmarkFolders = params.getStringArrayList("bookmarkFolders");
            adUnitId = params.getString("adUnitId");
            isIncognito = params.getBoolean("isIncognito", false);
        }

        // These params are written onto the object getInstance returns, so they reach every user
        // of it. showIntervalDays is the gap in days between showings of one ad; maxShows caps its
        // impressions.
        adConfig = InterstitialCache.getInstance(context);
        if (params != null) {
            // Defaults apply per missing key: an interval of 1 day, minImpressions 2, maxShows 5.
            adConfig.showIntervalDays = params.getInt("impressionFreq", 1);
            adConfig.minImpressions = params.getInt("optOutThreshold", 2);
            adConfig.maxShows = params.getInt("maxImpressions", 5);
        }

        addItem = new BookmarkEntry();
        addItem.title = getContext().getString(R.string.add);
        // The URL is a marker matched in onItemClick to open the add-bookmark dialog instead of
        // navigating.
        addItem.url = "about:bookmark/add";
        addItem.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_black_48dp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            savedPagesItem = new BookmarkEntry();
            savedPagesItem.title = getContext().getString(R.string.saved_pages_name);
            savedPagesItem.url = "about:bookmark/savedPages";
            savedPagesItem.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_saved_pages);
        }
        setVisibility(View.GONE);

        adItem = new BookmarkEntry();

        // Starts the first load. The grid is filled later on the main thread, and adLoaded is read
        // only when the result is posted.
        new BookmarkLoadTask().execute(bookmarkFolders != null && !bookmarkFolders.isEmpty() ? bookmarkFolders.get(0) : null);

        bookmarkReceiver = new BookmarkObserver(new BookmarkChangeForwarder(this));

        // The card passes itself as listener, so the ad card's load and remove events arrive in
        // onAdLoaded and onAdRemoved.
        if (!TextUtils.isEmpty(adUnitId)) {
            adView = new BookmarkAdCard(getContext(), params, host, this);
        }
    }

    @Override
    public final void onPause() {
        // Stops bookmark-change reloads until the next onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bookmarkReceiver.receiver);
    }

    @Override
    public final void onResume() {
        // Listens only for the local bookmarks-updated action. Every registration here is undone
        // in onPause.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(bookmarkReceiver.receiver, new IntentFilter("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }

    @Override
    public final void onDestroy() {
        // Clears and destroys each interstitial's ad placer and nulls it, so a placer already
        // released is skipped. All interstitials are then dropped, and the ad card gets its own
        // onDestroy.
        Iterator it = adsByUrl.entrySet().iterator();
        while (it.hasNext()) {
            InterstitialView banner = ((Map.Entry<String, InterstitialView>) it.next()).getValue();
            if (banner.adPlacer != null) {
                banner.adPlacer.clearAds();
                banner.adPlacer.destroy();
                banner.adPlacer = null;
            }
        }
        adsByUrl.clear();
        if (adView != null) {
            adView.onDestroy();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only views tagged with an ItemHolder react. The tag's URL picks one of three paths: add
        // dialog, saved pages, or a normal bookmark.
        if (view.getTag() != null) {
            String url = ((ItemHolder)view.getTag()).url;
            // equalsIgnoreCase, so case variants of the marker URL also match.
            if ("about:bookmark/add".equalsIgnoreCase(url)) {
                AddBookmarkDialog dialog = AddBookmarkDialog.newInstance();
                Bundle args = new Bundle();
                args.putString("pref_bookmark_url", "");
                args.putString("pref_bookmark_title", "");
                args.putBoolean("show_suggestions", true);
                dialog.setArguments(args);
                // The context must be an Activity for this cast; the dialog opens with empty URL
                // and title and with suggestions on.
                dialog.show(((Activity)getContext()).getFragmentManager(), null);
            } else if ("about:bookmark/savedPages".equalsIgnoreCase(url)) {
                // Opens saved pages and passes on the card's incognito flag.
                final Intent intent = new Intent(context, SavedPagesActivity.class);
                intent.putExtra("com.seldedex.mobile.browser.savedpages.intent.extra.IS_INCOGNITO",
                        isIncognito);
                context.startActivity(intent);
            } else {
                // Normal bookmark: the base class handles the click first, then the session click
                // count is bumped.
                super.onItemClick(parent, view, position, id);
                UsageTracker.getInstance().incrementSessionStat("spBkClickCount");
                UsageTracker tracker = UsageTracker.getInstance();
                // Per-domain counting is skipped when no domain can be extracted from the URL.
                if (UrlUtils.extractDomain(url) != null) {
                    UsageTracker.incrementIntCount(UrlUtils.extractDomain(url), tracker.spCounts);
                }

                if (adsByUrl.containsKey(url)) {
                    InterstitialView banner = adsByUrl.get(url);
                    InterstitialCache.CachedAd cachedAd = banner.cachedAd;
                    // Gap between showings: showIntervalDays 1 gives 86,400,000 ms, or 60,000 ms in a
                    // debuggable build.
                    long interval = TimeUnit.DAYS.toMillis(adConfig.showIntervalDays);
                    // debuggable builds count the interval in minutes instead of days
                    long minInterval = (adConfig.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                            ? TimeUnit.MINUTES.toMillis(adConfig.showIntervalDays)
                            : interval;
                    // Shows only when a cached ad exists, is not opted out, has been shown fewer
                    // than maxShows times, was last shown more than the interval ago, and its
                    // package is not installed. For example, maxShows 5 with showCount 5 blocks
                    // the ad, and so does a 1-day interval with the last showing 23 hours ago.
                    boolean canShow = !(cachedAd == null
                            || cachedAd.optedOut
                            || cachedAd.showCount >= adConfig.maxShows
                            || minInterval + cachedAd.lastTimestamp >= System.currentTimeMillis()
                            || UrlUtils.isPackageInstalled(adConfig.appContext, cachedAd.pkgId));

                    if (canShow) {
                        // A successful show counts an impression. A refused show logs a "miss"
                        // funnel step, after checking that the logger has recorded its request.
                        if (((BrowserViewCallbacks)getContext()).showInterstitial(banner, false)) {
                            banner.adLogger.recordImpression();
                        } else {
                            AdLogger adLogger = banner.adLogger;
                            AdLogger.checkArgument(adLogger.recordRequested,
                                    "recordRequest must be called before any other ad logger methods: " + adLogger.adUnitName);
                            adLogger.logFunnelStep("miss");
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void setEditable(boolean editable) {
        // Only the ad card reacts to edit mode here.
        if (adView != null) {
            adView.setEditable(editable);
        }
    }

    @Override
    protected final void onUrlBound(String url) {
        super.onUrlBound(url);
        // An interstitial is created once per URL, the first time that URL is bound with a cached
        // ad. Later binds of the same URL reuse it, and an ad cached after an earlier bind is
        // picked up on the next bind.
        if (adConfig.adCache.containsKey(url)
                && !adsByUrl.containsKey(url)) {
            InterstitialCache.CachedAd cachedAd = adConfig.adCache.get(url);
            InterstitialView banner = new InterstitialView(getContext(), cachedAd);
            adsByUrl.put(url, banner);
        }
    }

    @Override
    public final void onPageChanged(int page) {
        // paused comes from the base class. While it is set, neither the bookmark list nor the ad
        // card is refreshed.
        if (paused) {
            return;
        }

        // Each call starts a fresh load that ignores page; page only reaches the ad card.
        new BookmarkLoadTask().execute(bookmarkFolders != null && !bookmarkFolders.isEmpty() ? bookmarkFolders.get(0) : null);
        if (adView != null) {
            adView.onPageChanged(page);
        }
    }

    @Override
    protected final View getItemView(int position, View convertView, ViewGroup parent) {
        // Slot 0 is the ad card only while adLoaded is set, matching adItem at index 0 from
        // onPostExecute. convertView is not used for it.
        if (!adLoaded || position != 0) {
            return super.getItemView(position, convertView, parent);
        }
        return adView;
    }

    @Override
    public final void onAdLoaded(int position) {
        adLoaded = true;
        // The reload rebuilds the list with adItem at slot 0 and refreshes the grid (setItems); the
        // ad can come before the first load has built the grid.
        onPageChanged(0);
    }

    @Override
    public final void onAdRemoved(int position) {
        // The flag is cleared before the reload, so the next list omits adItem. refreshGrid
        // redraws at once when the grid is initialized, because the reload finishes later.
        adLoaded = false;
        onPageChanged(0);
        if (initialized) {
            refreshGrid();
        }
    }

    /**
     * Queries bookmarks on a background thread. onPostExecute, on the main thread, appends the
     * fixed tiles and passes the list to setItems.
     */
    private final class BookmarkLoadTask extends AsyncTask<String, Void, List<BookmarkEntry>> {

        @Override
        protected List<BookmarkEntry> doInBackground(String... strings) {
            List<BookmarkEntry> entries;
            // A folder name lists that folder's direct children, each entry built from the
            // bookmark's URL and title only. Null lists every bookmark in the store's sorted
            // order.
            if (strings[0] != null) {
                // The database is opened (and upgraded) before the store's lock is taken.
                HistoryDatabaseHelper.getInstance(context).getWritableDatabase();
                BookmarkStore manager = BookmarkStore.getInstance(context);
                entries = new ArrayList<>();
                int folderId = manager.getFolderIdByName(strings[0]);
                // A folder id of 0 or less leaves the list empty, so only the fixed tiles appear.
                if (folderId > 0) {
                    // only the first folder with a matching id is listed
                    for (BookmarkItem item : manager.getBookmarks()) {
                        if (item instanceof BookmarkFolder && item.id == folderId) {
                            for (BookmarkItem child : ((BookmarkFolder) item).children) {
                                Bookmark bookmark = (Bookmark) child;
                                entries.add(new BookmarkEntry(bookmark.url, bookmark.title));
                            }
                            break;
                        }
                    }
                }
            } else {
                entries = BookmarkStore.getInstance(context).getSortedBookmarkEntries();
            }
            return entries;
        }

        @Override
        protected void onPostExecute(List<BookmarkEntry> bookmarks) {
            // Resulting order: ad, bookmarks, saved pages, add. A folder of 3 bookmarks with an ad
            // on KitKat gives 6 items: [ad, b1, b2, b3, saved pages, add].
            if (adLoaded) {
                bookmarks.add(0, adItem);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bookmarks.add(savedPagesItem);
            }
            bookmarks.add(addItem);
            setItems(bookmarks);
        }
    }
}

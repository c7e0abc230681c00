package com.seldedex.mobile.browser.rss;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import com.seldedex.android.support.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Url;

/**
 * A singleton that manages RSS feeds.
 *
 * New RSS feeds, {@link RSSFeedService}, can be registered / unregistered via this manager. An internal clock that gets initialized when the manager is created,
 * checks for registered feeds periodically and triggers corresponding service(s) if it's time to refresh the feed(s).
 *
 */
public class RSSFeedManager {
	private static final String TAG = "RSSFeedManager";

	/**
	 * Appended to the URL's hashCode to build the preference key, for example hash 12345 gives
	 * "12345-lastRequestTS".
	 */
	public static final String LAST_REQUEST_TS = "-lastRequestTS";

	private static RSSFeedManager instance;

	private final HashMap<String, RSSFeed> mFeedsMap;
	private final SharedPreferences mSharedPreferences;
	private final Context mContext;
	/*
	 * singleton constructor
	 */
	private RSSFeedManager(Context context) {
		mContext = context.getApplicationContext();
		mFeedsMap = new HashMap<>();
		mSharedPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);

		// activate internal clock
		ScheduledExecutorService executor = Executors.newScheduledThreadPool(5);
		executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				checkForNextRequest();
			}
		}, 1, 1, TimeUnit.MINUTES);
	}

	/**
	 * Get a singleton instance of {@link RSSFeedManager}.
	 */
	public static RSSFeedManager getInstance(Context context) {
		if (instance == null) {
			instance = new RSSFeedManager(context);
		}

		return instance;
	}

	/**
	 * Register a new RSS feed URL with this manager.
	 * 
	 * When it will be time to refresh the feed, the {@link RSSFeedService} will be triggered.
	 *
	 * @param url the URL to be registered.
	 * @param refreshInterval the refresh interval in milliseconds
     * @param feedCountPerUrl number of items from each URL
     * @param urlsInGroup list of URLs in the group
	 */
	public synchronized void registerFeed(String url, String category, long refreshInterval, int feedCountPerUrl, String id, String fallbackImgUrl, String source, String dateFormat, List<String> urlsInGroup){
		// The first registration of a URL wins, and later calls with other parameters are ignored.
		// Only http and https URLs are accepted.
		if (mFeedsMap.containsKey(url) || (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url))) {
			return;
		}

		RSSFeed feed = new RSSFeed(url, category, refreshInterval, feedCountPerUrl, id, fallbackImgUrl, source, dateFormat, urlsInGroup);
		mFeedsMap.put(url, feed);

		// When offline, the feed waits for the next clock tick.
		if (NetworkUtils.isConnected(mContext)) {
			checkIfTimeToRefreshFeed(feed);
		}
	}

	/**
	 * Remove a registered RSS feed URL from this manager.
	 * 
	 * {@link RSSFeedService} will never be triggered for this specific URL anymore.
	 */
	public synchronized void unregisterFeed(String url){
		// The stored last-request timestamp is not cleared, so re-registering the URL keeps its
		// schedule.
		if (mFeedsMap.containsKey(url)) {
			mFeedsMap.remove(url);
		}
	}


    /**
     * Immutable Class for a RSS feed.
     */
	public class RSSFeed{
		final String id;
		final String url;
		final String category;
		final long refreshInterval;
        final int feedCountPerUrl;
        final String fallbackImgUrl;
        final String source;
        final String dateFormat;
        final List<String> urlsInGroup;

		public RSSFeed(String url, String category, long refreshInterval, int feedCountPerUrl, String id, String fallbackImgUrl, String source, String dateFormat, List<String> urlsInGroup) {
			this.id = id;
			this.url = url;
			this.category = category;
			this.refreshInterval = refreshInterval;
			this.feedCountPerUrl = feedCountPerUrl;
            this.fallbackImgUrl = fallbackImgUrl;
            this.source = source;
            this.dateFormat = dateFormat;
			this.urlsInGroup = urlsInGroup;
		}

        public String getFallbackImgUrl() {
            return fallbackImgUrl;
        }

		public String getCategory() {
			return category;
		}

        public String getSource() {
            return source;
        }

		public String getDateFormat() {
			return dateFormat;
		}
	}

	/**
	 * Returns feed associated with the URL
	 */
	public RSSFeed getRSSFeed(String url){
		return mFeedsMap.get(url);
	}

	/*
	Checks if it is time to hit the server to get latest RSS feed
	 */
	private void checkIfTimeToRefreshFeed(RSSFeed rssFeed){
		// Keyed by hashCode, so two URLs with equal hashes share one timestamp.
		int key = rssFeed.url.hashCode();
		long lastRequestTimeStamp = mSharedPreferences.getLong(key + LAST_REQUEST_TS, 0);

		// A missing timestamp reads as 0, so a new feed is due at once. With a 3,600,000 ms
		// interval, the next refresh is due an hour after the stored time. This method does not
		// write the timestamp, so each tick starts the service again until it changes.
		if ((lastRequestTimeStamp + rssFeed.refreshInterval) <= System.currentTimeMillis()) {
			// refresh time elapsed, trigger RSSFeedService
			Intent intent = new Intent(mContext, RSSFeedService.class);
			intent.setAction("com.seldedex.mobile.browser.rss.service.intent.ACTION_RSS_FEED");
			intent.putExtra("com.seldedex.mobile.browser.rss.service.intent.EXTRA_RSS_ID", rssFeed.id);
			intent.putExtra("com.seldedex.mobile.browser.rss.service.intent.EXTRA_RSS_URL", rssFeed.url);
			intent.putExtra("com.seldedex.mobile.browser.rss.service.intent.EXTRA_RSS_DATEFORMAT", rssFeed.getDateFormat());
			intent.putExtra("com.seldedex.mobile.browser.rss.service.intent.EXTRA_RSS_FEED_PER_URL", rssFeed.feedCountPerUrl);
			// urlsInGroup must be an ArrayList or null; any other List type throws
			// ClassCastException here.
			intent.putStringArrayListExtra("com.seldedex.mobile.browser.rss.service.intent.EXTRA_RSS_URLS_IN_GROUP", (ArrayList)rssFeed.urlsInGroup);
			mContext.startService(intent);

		} 
	}

	final synchronized void checkForNextRequest(){
		if (!NetworkUtils.isConnected(mContext)) {
			return;
		}

		try {
			// Exceptions are caught so one failing feed does not cancel the scheduled clock.
			for (RSSFeed rssFeed : mFeedsMap.values()) {
				checkIfTimeToRefreshFeed(rssFeed);
			}
		} catch (Exception e) {
		}
	}

    public interface RSSClient {
        @GET
        Call<Rss> getXML(@Url String rssUrl);
    }
}

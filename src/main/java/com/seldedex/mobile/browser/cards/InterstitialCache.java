/*
 * Keeps per-URL interstitial ad records in the shared preferences file named by PREFS_NAME,
 * through one process-wide instance. Each record is stored under keys that end in a hash of its
 * URL. At construction, the hashes listed in the urlHashSet entry are used to rebuild adCache,
 * keyed by the stored URL. CachedAd has two constructors: one reloads a record from its hash, the
 * other builds a record from a URL and writes all of its fields back.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Cache of interstitial ad entries, persisted in shared preferences and keyed
 * by URL.
 */
public class InterstitialCache {

	public static final String PREFS_NAME = "interstitial_prefs";

	private static final String TAG = InterstitialCache.class.getSimpleName();
	private static InterstitialCache instance;
	public final Context appContext;
	/**
	 * These thresholds start at zero. InterstitialView shows the opt-out button once showCount
	 * reaches minImpressions, so at zero the button shows from the first display.
	 */
	int showIntervalDays = 0;
	int minImpressions = 0;
	int maxShows = 0;
	/**
	 * Keyed by the stored URL, not by hash. A hash with no stored url entry gives a null key.
	 */
	public final Map<String, CachedAd> adCache;
	public Set<String> urlHashSet;

	/**
	 * Static accessor that OptOutClickListener uses to reach the application context for the
	 * preferences file.
	 */
	public static Context getContext(InterstitialCache cache) {
		return cache.appContext;
	}

	private InterstitialCache(Context context) {
		// The application context is kept so the singleton does not hold on to an activity.
		this.appContext = context.getApplicationContext();
		adCache = new HashMap<String, InterstitialCache.CachedAd>();

		// This is null when the key has never been written, and that case is replaced by an empty
		// set below.
		urlHashSet = appContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).getStringSet("urlHashSet", null);

		if (urlHashSet != null) {
			for (String urlHash : urlHashSet) {
				CachedAd cachedAd = new CachedAd(urlHash);
				adCache.put(cachedAd.url, cachedAd);
			}
		} else {
			urlHashSet = new HashSet<String>();
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. Later calls ignore the
	 * context they pass in.
	 */
	public static synchronized InterstitialCache getInstance(Context context) {
		if (instance == null)
			instance = new InterstitialCache(context);
		return instance;
	}
	
	// URL hash and cached ad
	public final class CachedAd {
		/**
		 * Decimal string of url.hashCode(), used as the suffix of every key for this entry. For
		 * example, a hash of -42 gives the key "url_-42".
		 */
		public final String urlHash;

		public String url;
		String adUnitId;
		String adUnitName;
		String pkgId;

		/**
		 * Zero when no timestamp has been stored.
		 */
		public long lastTimestamp;
		public int showCount;
		/**
		 * Set by OptOutClickListener and persisted under optOutKey.
		 */
		boolean optedOut;

		// for obtaining a cached ad instance
		public CachedAd(String urlHash) {
			// Each field falls back to null, 0 or false when its key is missing. Nothing is
			// written back.
			this.urlHash = urlHash;

			final SharedPreferences prefs = appContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);

			url = prefs.getString(urlKey(), null);

			pkgId = prefs.getString(pkgIdKey(), null);

			adUnitId = prefs.getString(adUnitIdKey(), null);

			adUnitName = prefs.getString(adUnitNameKey(), null);

			this.lastTimestamp = prefs.getLong(lastTimestampKey(), 0);

			this.showCount = prefs.getInt(showCountKey(), 0);

			this.optedOut = prefs.getBoolean(optOutKey(), false);

			logDetails();
		}

		/**
		 * Create a cached ad for the specified URL, load its stored counters
		 * and persist all of its fields.
		 */
		public CachedAd(String url, String pkgId, String adUnitId,
				String adUnitName) {
			this.url = url;
			this.pkgId = pkgId;
			this.adUnitId = adUnitId;
			this.adUnitName = adUnitName;

			// The hash must be set before the stored counters below are read, because every key
			// name depends on it.
			urlHash = Integer.toString(url.hashCode());

			final SharedPreferences prefs = appContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);

			// Counters and the opt-out flag are loaded from storage, so recreating an entry for a
			// known URL keeps its history.
			this.lastTimestamp = prefs.getLong(lastTimestampKey(), 0);

			this.showCount = prefs.getInt(showCountKey(), 0);

			this.optedOut = prefs.getBoolean(optOutKey(), false);

			logDetails();

			// Writes every field, including the counters just read, so the entry can later be
			// rebuilt from its hash alone.
			final SharedPreferences.Editor editor = appContext
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
					.edit();

			editor.putString(urlKey(), this.url);
			editor.putString(pkgIdKey(), this.pkgId);
			editor.putString(adUnitIdKey(), this.adUnitId);
			editor.putString(adUnitNameKey(), this.adUnitName);
			editor.putLong(lastTimestampKey(), this.lastTimestamp);
			editor.putInt(showCountKey(), this.showCount);
			editor.putBoolean(optOutKey(), this.optedOut);

			// apply writes asynchronously, but the in-memory fields are already current.
			editor.apply();
		}

		// Key Name methods
		private String urlKey() {
			return "url_" + urlHash;
		}

		private String adUnitIdKey() {
			return "adUnitId_" + urlHash;
		}

		private String adUnitNameKey() {
			return "adUnitName_" + urlHash;
		}

		private String pkgIdKey() {
			return "pkgId_" + urlHash;
		}

		public final String lastTimestampKey() {
			return "lastTimestamp_" + urlHash;
		}

		public final String showCountKey() {
			return "showCount_" + urlHash;
		}

		final String optOutKey() {
			return "isOptOut_" + urlHash;
		}

		private void logDetails() {
			new StringBuilder("URL HASH : ").append(this.urlHash)
					.append("\r\nUrl : ").append(this.url)
					.append("\r\nAdUnitId : ").append(this.adUnitId)
					.append("\r\nAdUnitName : ").append(this.adUnitName)
					.append("\r\nPackageId : ").append(this.pkgId)
					.append("\r\nShowCount : ").append(this.showCount)
					.append("\r\nIsOptOut : ").append(this.optedOut)
					.append("\r\nLastTS : ").append(this.lastTimestamp);
		}
	}
}

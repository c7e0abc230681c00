package com.seldedex.mobile.browser.rss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * An utility class that manages the receiver to notify about a RSS change.
 */
public class RSSDataChangeListener {
	private static final String TAG = "RSSDataChangeListener";
	
	public static final String INTENT_RSS_DATA_UPDATED = "com.seldedex.mobile.browser.INTENT_RSS_DATA_UPDATED";
	public static final String INTENT_EXTRA_RSS_ID = "com.seldedex.mobile.browser.INTENT_EXTRA_RSS_ID";

	final String mId;
	final OnRSSDataChangeListener mOnRSSDataChangeListener;

	private final BroadcastReceiver mRSSDataChangeReceiver;

	/**
	 * Callback that notifies when RSS data has changed for a particular RSS group.
	 */
	public interface OnRSSDataChangeListener {
		/**
		 * Either argument is null when the broadcast lacks that extra.
		 */
		void onRSSDataChanged(String rssUrl, String pubDate);
	}

	/**
	 * Create a new {@link RSSDataChangeListener}.
	 * @param id the ID of the RSS group
	 * @param listener the listener instance that would be notified
	 */
	public RSSDataChangeListener(String id, OnRSSDataChangeListener listener) {
		mId = id;
		mOnRSSDataChangeListener = listener;

		mRSSDataChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The group ID is compared case-insensitively. A broadcast without an ID never
				// matches, and mId must not be null.
				if (intent.getAction().equals(INTENT_RSS_DATA_UPDATED) && mId.equalsIgnoreCase(intent.getStringExtra(INTENT_EXTRA_RSS_ID))) {
					mOnRSSDataChangeListener.onRSSDataChanged(intent.getStringExtra("com.seldedex.mobile.browser.rss.service.intent.DB_LATEST_RSS_FEED_PER_URL"), intent.getStringExtra("com.seldedex.mobile.browser.rss.service.intent.DB_LATEST_RSS_FEED_PER_URL_PUB_DATE"));
				}
			}
		};
	}

	/**
	 * Register the {@link RSSDataChangeListener} so that the {@link OnRSSDataChangeListener} listener will be called when corresponding RSS data changes.
	 * @param context the application context
	 */
	public void registerReceiver(Context context){
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(context).registerReceiver(mRSSDataChangeReceiver, new IntentFilter(INTENT_RSS_DATA_UPDATED));
	}

	/**
	 * Unregister the {@link RSSDataChangeListener}.
	 */
	public void unregisterReceiver(Context context){
		// Must receive the same receiver that registerReceiver registered; calling this on an
		// instance that was never registered does nothing useful.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mRSSDataChangeReceiver);
	}


}

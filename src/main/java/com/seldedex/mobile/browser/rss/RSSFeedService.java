/*
 * Fetches one RSS feed over HTTP, stores up to a per-feed number of its items in the local
 * database and tells the app when the first stored item has changed. onHandleIntent accepts only
 * ACTION_RSS_FEED intents and passes their extras to makeRequest. makeRequest runs on the
 * service's worker thread, so the Retrofit call is made synchronously. Each fetched item gets its
 * feed URL, an image URL from extractImageUrlFromItem and a publication date before RSSDAO saves
 * the batch. The first stored item is compared before and after the insert: a change prefetches
 * images with Picasso and sends a local broadcast. Every successful response records the request
 * time in the "settings" preferences.
 */
package com.seldedex.mobile.browser.rss;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.SimpleXmlConverterFactory;

public class RSSFeedService extends IntentService {

    private static final String TAG = RSSFeedService.class.getSimpleName();

    /**
     * Only its presence matters here: the request runs only when this list is non-null.
     */
    public static final String EXTRA_RSS_URLS_IN_GROUP
                                    = "com.seldedex.mobile.browser.rss.service.intent.EXTRA_RSS_URLS_IN_GROUP";
    public static final String EXTRA_RSS_DATEFORMAT
                                    = "com.seldedex.mobile.browser.rss.service.intent.EXTRA_RSS_DATEFORMAT";

    /**
     * Caps the number of items stored per feed. A negative value removes the cap, and a missing
     * extra reads as 0, which stores nothing.
     */
    public static final String EXTRA_RSS_FEED_PER_URL
                                    = "com.seldedex.mobile.browser.rss.service.intent.EXTRA_RSS_FEED_PER_URL";
    /**
     * This key and EXTRA_LATEST_PUB_DATE are extras of the outgoing update broadcast, not of the
     * incoming request.
     */
    public static final String EXTRA_FEED_URL
                                    = "com.seldedex.mobile.browser.rss.service.intent.DB_LATEST_RSS_FEED_PER_URL";
    public static final String EXTRA_LATEST_PUB_DATE
                                    = "com.seldedex.mobile.browser.rss.service.intent.DB_LATEST_RSS_FEED_PER_URL_PUB_DATE";

    public static final String EXTRA_RSS_URL
                                    = "com.seldedex.mobile.browser.rss.service.intent.EXTRA_RSS_URL";
    public static final String EXTRA_RSS_ID
                                    = "com.seldedex.mobile.browser.rss.service.intent.EXTRA_RSS_ID";

    public static final String ACTION_RSS_FEED = "com.seldedex.mobile.browser.rss.service.intent.ACTION_RSS_FEED";
    /**
     * How many items are read back after the insert and have their images prefetched.
     */
    private static final int IMAGE_CACHE_COUNT = 3;

    private Context mAppContext;

    /**
     * IntentService subclasses need a public no-argument constructor so the system can create the
     * service; TAG also names its worker thread.
     */
    @SuppressWarnings("unused")
    public RSSFeedService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Set again for each intent; the DAO, Picasso, the broadcast and the preferences all
            // use this context.
            mAppContext = getApplicationContext();

            String action = intent.getAction();
            if (RSSFeedService.ACTION_RSS_FEED.equals(action)) {
                final Bundle bundle = intent.getExtras();
                makeRequest(bundle);
            }
        }
    }

    private void makeRequest(Bundle bundle) {
        final RSSDAO rssDao = RSSDAO.getInstance(mAppContext);

        String groupId = bundle.getString(RSSFeedService.EXTRA_RSS_ID, null);
        String feedUrl = bundle.getString(RSSFeedService.EXTRA_RSS_URL, null);

        //date format of the feed
        String dateFormat = bundle.getString(RSSFeedService.EXTRA_RSS_DATEFORMAT,"");
        //number of feed per url in group
        int feedPerUrl = bundle.getInt(RSSFeedService.EXTRA_RSS_FEED_PER_URL);
        //all the feed urls inside current group
        ArrayList<String> feedUrlList = bundle.getStringArrayList(EXTRA_RSS_URLS_IN_GROUP);

        // The group id and feed URL must be non-empty and the URL list present; otherwise nothing
        // is fetched or written.
        if (!TextUtils.isEmpty(groupId) && (!TextUtils.isEmpty(feedUrl)) && feedUrlList!= null) {
            Response<Rss> response;
            try {
                // The feed URL serves both as Retrofit's base URL and as the argument of getXML.
                // Any exception from building the client or executing the call returns early,
                // leaving the database and preferences untouched.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(feedUrl)
                        .addConverterFactory(SimpleXmlConverterFactory.create())
                        .build();

                // prepare call
                RSSFeedManager.RSSClient rssClient = retrofit.create(RSSFeedManager.RSSClient.class);
                Call<Rss> call = rssClient.getXML(feedUrl);

                //synchronous call
                response = call.execute();
            } catch (Exception e) {
                return;
            }

            if (response.isSuccess()) {
                Rss respRss = response.body();
                // A one-element list, because getRSSItems takes a list of feed URLs.
                List<String> urlList = new ArrayList<>(1);
                urlList.add(feedUrl);
                //the existing rssItems for this RSS feed in local DB
                List<Item> existRSSItemList = rssDao.getRSSItems(urlList, 1);

                int count = 0;
                int limit = feedPerUrl;
                List<Item> freshList = new ArrayList<>();
                // only the first feedPerUrl rss feed items will be parsed and saved
                for (Item rItem : respRss.mChannel.rssItems) {
                    // Example with feedPerUrl = 5: items 0 to 4 are kept and the loop breaks at
                    // the sixth. With a negative value the left test fails, so every item is kept.
                    if (!(limit >= 0 && (count >= limit))) {
                        rItem.setFeedUrl(feedUrl);
                        rItem.setImgUrl(extractImageUrlFromItem(rItem));

                        // Items without a publication date fall back to their update date, so the
                        // pubDate comparison below has a value to use.
                        if (rItem.getPubDate() == null) {
                            rItem.setPubDate(rItem.getUpdateDate());
                        }

                        freshList.add(rItem);
                        count++;
                    } else {
                        break;
                    }
                }

                rssDao.addRSSItems(freshList, feedUrl, dateFormat);

                //fresh RSS feed in local DB
                // Re-read after the insert, limited to the IMAGE_CACHE_COUNT (3) newest items of
                // this feed only.
                List<Item> latestRSSItemList = rssDao.getRSSItems(urlList, IMAGE_CACHE_COUNT);

                //check LatestRSSItems has any new item by comparing link and pubDate between two lists,
                //newItem will be true when there is any new one, or none will be false
                boolean newItem = false;
                // Counts as new when nothing was stored before, or when the first item's link or
                // pubDate changed. An empty list after the insert never counts, even if items were
                // stored before.
                if (latestRSSItemList != null && latestRSSItemList.size() > 0
                        && ((existRSSItemList == null || existRSSItemList.size() <= 0)
                        || (!existRSSItemList.get(0).getLink().equalsIgnoreCase(latestRSSItemList.get(0).getLink()))
                        || !existRSSItemList.get(0).getPubDate().equalsIgnoreCase(latestRSSItemList.get(0).getPubDate()))) {
                    for (Item item : latestRSSItemList) {
                        if (!TextUtils.isEmpty(item.getImgUrl())) {
                            // fetch() downloads each non-empty image URL into Picasso's cache
                            // without binding it to a view.
                            Picasso.with(mAppContext).load(item.getImgUrl()).fetch();
                        }
                    }
                    newItem = true;
                }

                if (newItem) {
                    // Carries the group id plus the feed URL and pubDate of the first item read
                    // after the insert. LocalBroadcastManager delivers it only to receivers inside
                    // this app process.
                    Intent intent = new Intent("com.seldedex.mobile.browser.INTENT_RSS_DATA_UPDATED");
                    intent.putExtra("com.seldedex.mobile.browser.INTENT_EXTRA_RSS_ID", groupId);
                    intent.putExtra(EXTRA_FEED_URL, latestRSSItemList.get(0).getFeedUrl());
                    intent.putExtra(EXTRA_LATEST_PUB_DATE, latestRSSItemList.get(0).getPubDate());

                    LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
                }

                SharedPreferences prefs = mAppContext.getSharedPreferences("settings",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                // Stored under the feed URL's hashCode followed by "-lastRequestTS", and only
                // after a successful response; apply() writes asynchronously.
                editor.putLong(feedUrl.hashCode() + "-lastRequestTS",
                        System.currentTimeMillis()).apply();
            } else {
                new StringBuilder().append("RSS response error. e:").append(response.message())
                        .append(" Error code: ").append(response.code());
            }
        }
    }

    /**
     * Picks an image URL by trying, in order: the first media content link, the image element's
     * link and then its url tag, the enclosure link, the first img src in the encoded content, the
     * first media thumbnail link, and the first img src in the description. Returns an empty
     * string, never null, when none of these yields a value.
     */
    private String extractImageUrlFromItem(Item item) {
        String imgUrl = "";

        if (item.getMediaContent() != null && item.getMediaContent().size() > 0
                && item.getMediaContent().get(0).getLink() != null) {
            imgUrl = item.getMediaContent().get(0).getLink();
        } else {
            if (item.getImage() != null) {
                if (item.getImage().getLink() != null) {
                    return item.getImage().getLink();
                }
                if (item.getImage().getUrlTag() != null) {
                    return item.getImage().getUrlTag();
                }
            }
            if (item.getEnclosure() != null && item.getEnclosure().getLink() != null) {
                imgUrl = item.getEnclosure().getLink();
            } else {
                // A miss in the encoded content does not end the search; the media thumbnail and
                // the description are still tried.
                if (item.getContentEncoded() != null) {
                    String contentEncoded = item.getContentEncoded();
                    imgUrl = extractImgUrlFromString(contentEncoded);
                    if (!TextUtils.isEmpty(imgUrl)) return imgUrl;
                }
                if (item.getMediaThumbnail() != null && item.getMediaThumbnail().size() > 0
                        && item.getMediaThumbnail().get(0).getLink() != null) {
                    imgUrl = item.getMediaThumbnail().get(0).getLink();
                } else {
                    if (item.getDescription() != null) {
                        // Try get imageUrl from description
                        String description = item.getDescription();
                        imgUrl = extractImgUrlFromString(description);
                        if (!TextUtils.isEmpty(imgUrl)) return imgUrl;
                    }
                    imgUrl = "";
                }
            }
        }

        return imgUrl;
    }

    /**
     * Finds the first "<img" and returns the value after the first "src=" that follows it, using
     * the character right after the equals sign as the delimiter. Example: for x<img src="a.png">
     * the value starts five characters after the start of "src=", the delimiter is the double
     * quote, and a.png is returned. Returns "" when there is no tag, no src or no closing
     * delimiter.
     */
    private String extractImgUrlFromString(String string) {
        String imgUrl = "";
        int index = string.indexOf("<img");
        if (index < 0) {
            return imgUrl;
        }

        // search from the start of img tag.
        String srcSearchString = string.substring(index);
        index = srcSearchString.indexOf("src=");

        if (index < 0) {
            return imgUrl;
        }

        // img tag contains src, extract the src url between the quote characters.
        index += 5;
        String tagContainer = srcSearchString.substring(index - 1, index);
        int srcEndIndex = srcSearchString.indexOf(tagContainer, index);
        if (srcEndIndex < 0) {
            return imgUrl;
        }
        imgUrl = srcSearchString.substring(index, srcEndIndex);
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = "";
        }

        return imgUrl;
    }
}

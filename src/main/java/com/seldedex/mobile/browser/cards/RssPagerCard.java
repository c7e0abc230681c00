package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.rss.Item;
import com.seldedex.mobile.browser.rss.RSSFeedManager;
import com.seldedex.mobile.browser.util.UrlUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Rss views to display Rss news.
 * 
 */
public final class RssPagerCard extends RssCard {
    /**
     * One listener is shared by all pages. It reads the item link from each page's tag.
     */
    private final View.OnClickListener itemClickListener = new RssItemClickListener(this);

    ViewPager viewPager;
    RssPagerAdapter pagerAdapter;
    ImageView backToFirstButton;
    List<Item> pendingItems;
    // boolean variable to indicate if an item has arrived but not yet displayed
    boolean hasPendingUpdate;
    /**
     * Starts at 0, so the first 60 s check always passes.
     */
    long lastUpdateTime; // contains the time when item update happened

    private boolean loadingItems;

    private Timer autoScrollTimer;
    private ScrollView scrollView;

    // boolean variable to indicate if scroll is paused.
    boolean scrollPaused;

    /**
     * Construct a RSS Card
     * 
     * @param context The context of the card is displayed.
     * @param cardElement The Bundle for the card loaded from config.
     * @param scrollView The scroll view containing this card. This is needed to determine the visibility of the card in the viewport for impression counting.
     */
    public RssPagerCard(Context context, Bundle cardElement, ScrollView scrollView) {
        super(context, cardElement);
        this.scrollView = scrollView;

        LayoutInflater.from(context).inflate(R.layout.rss_card, this);
        cardView = (CardView) findViewById(R.id.rss_card);
        // Stays GONE until the first non-empty load, and even then only when not hidden.
        setVisibility(GONE);
        viewPager = (ViewPager) findViewById(R.id.rss_viewpager);
        backToFirstButton = (ImageView) findViewById(R.id.back_to_first);
        backToFirstButton.setOnClickListener(new BackToFirstClickListener(this));
        pagerAdapter = new RssPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected final void onDataChanged(String feedUrl, String latestPubDate) {
        // Super may already request a load. A second request is dropped by the loadingItems guard
        // in onPageChanged.
        super.onDataChanged(feedUrl, latestPubDate);

        // To prevent this view from changing the contents abruptly, we won't update the views too frequently during a session,
        // instead, we'll wait at least 1 minute before loading the items again.
        if (feedReady && System.currentTimeMillis() - RssPagerCard.this.lastUpdateTime > 60000L) {
            onPageChanged(1);
        }
    }

    /**
     * Track item based on what the user sees in the pager.
     * 
     * @param cardPos card's view position
     */
    final void trackItem(int cardPos) {
        // array position is 0-based, convert it to 1-based for server.
        ++cardPos;
        // cardPos is now 1-based, so view position 0 reports item 0 as position 1. It counts only
        // while the card is visible in scrollView.
        if (items != null && items.size() > cardPos - 1 && UrlUtils.isVisibleInScrollView(getCardView(), scrollView)) {
            UsageTracker.getInstance().recordView(cardId, items.get(cardPos - 1).getLink(), cardPos);
            impressionSent = true;
        }
    }

    @Override
    public final void onCardShown() {
        // set the card height from the resources
        ViewGroup.LayoutParams params = cardView.getLayoutParams();

        int cardHeight = (int) getResources().getDimension(R.dimen.rss_card_height);
        params.height = cardHeight;
        viewPager.invalidate();

        if (pagerAdapter != null) {
            // Since getItemPosition returns -2, this rebuilds every page.
            pagerAdapter.notifyDataSetChanged();
        }

        // When we jump straight to the middle of an Rss feed, the impression should still be sent, thus call record click here.
        trackItem(viewPager.getCurrentItem());
    }

    @Override
    public final void onPageChanged(int currentPage) {
        if (!paused) {
            // Load the items when none are loaded yet, or on a refresh request at least a minute after the last update.
            if (items == null || (currentPage & 1) == 1 && System.currentTimeMillis() - this.lastUpdateTime > 60000L) {
                if (loadingItems) { // a load is already running
                    return;
                }
                loadingItems = true;
                new RssLoadTask().execute();
            } else {
                // No-op if the timer is already running.
                startAutoScroll();
            }
        }
    }

    @Override
    public final synchronized void onCardHidden() {
        if (!impressionSent) {
            // Sends at most one impression until impressionSent is reset.
            trackItem(viewPager.getCurrentItem());
        }
    }

    /**
     * The async task to load Rss feeds
     * 
     */
    private final class RssLoadTask extends AsyncTask<Void, Void, List<Item>> {
        @Override
        protected final List<Item> doInBackground(Void... params) {
            // Runs off the UI thread. Only onPostExecute touches fields and views.
            return rssDao.getRSSItems(feedUrls, feedCount);
        }

        @Override
        protected final void onPostExecute(List<Item> itemResult) {
            super.onPostExecute(itemResult);
            // A null or empty result hides the card even if items were already shown.
            if (itemResult != null && !itemResult.isEmpty()) {
                // The first load is shown at once. Later loads wait in pendingItems until the user
                // taps the update view, so content does not change under the reader.
                if (items == null) {
                    items = itemResult;
                    if (!hidden) {
                        setVisibility(View.VISIBLE);
                    }

                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(0);
                    startAutoScroll();
                } else {
                    pendingItems = itemResult;
                    hasPendingUpdate = true;
                    // Set only for held updates, which restarts the 60 s throttle.
                    lastUpdateTime = System.currentTimeMillis();
                    pagerAdapter.notifyDataSetChanged();
                }
                // Records the first item's impression after each successful load.
                trackItem(0);

            } else {
                setVisibility(View.GONE);
            }
            // Cleared on every completion so the next request can start a load.
            loadingItems = false;
        }
    }

    /**
     * The pager adpater for the RSS view.
     * 
     * 
     */
    final class RssPagerAdapter extends PagerAdapter {
        /**
         * Keeps each page's image target by position so it can be cancelled when that page is
         * destroyed.
         */
        final Map<Integer, RssImageTarget> imageTargets;

        public RssPagerAdapter() {
            imageTargets = new HashMap<Integer, RssImageTarget>();
            // Registered during construction, so viewPager must be assigned before the adapter is
            // created.
            viewPager.addOnPageChangeListener(new RssPageChangeListener(this, RssPagerCard.this));
        }

        @Override
        public final boolean isViewFromObject(View view, Object anotherView) {
            return view == anotherView;
        }

        @Override
        public final int getCount() {
            // Zero pages until the first load.
            return items == null ? 0 : items.size();
        }

        @Override
        public final int getItemPosition(Object object) {
            // Always recreate the page when data changed
            return POSITION_NONE;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Only reached when getCount() is positive, so items is not null here.
            if (items.isEmpty()) {
                return null;
            }
            Item item = items.get(position);
            View view = LayoutInflater.from(context).inflate(R.layout.rss_item, container, false);
            RSSFeedManager.RSSFeed feed = feedManager.getRSSFeed(item.getFeedUrl());

            // Html text needs to be clean up before put to view
            ((TextView) view.findViewById(R.id.rss_category)).setText(feed.getCategory());
            ((TextView) view.findViewById(R.id.rss_title)).setText(item.getTitle());
            ((TextView) view.findViewById(R.id.rss_source)).setText(feed.getSource());
            ((TextView) view.findViewById(R.id.rss_time)).setText(item.getPubDate());
            ((TextView) view.findViewById(R.id.rss_pager)).setText(context.getString(R.string.rss_pagination, position + 1, items.size()));

            View detail = view.findViewById(R.id.rss_detail);
            String desc = item.getDescription();
            if (detail != null && !TextUtils.isEmpty(desc)) {
                // The match is lazy: each "<img" is removed up to its own "/>" or "/img>", so text
                // between two images stays.
                desc = desc.replaceAll("<img.+?/(img)*>", "");
                ((TextView) detail).setText(Html.fromHtml(desc));
            }

            ImageView image = (ImageView) view.findViewById(R.id.rss_image);
            // The tag holds the feed's fallback image URL. The target reads it on failure or when
            // the image is too small.
            image.setTag(feedManager.getRSSFeed(item.getFeedUrl()).getFallbackImgUrl());
            String imgUrl = item.getImgUrl();
            View placeholder = view.findViewById(R.id.loading_placeholder);
            if (!TextUtils.isEmpty(imgUrl)) {
                // Stored before the request starts so destroyItem can cancel it.
                imageTargets.put(position, new RssImageTarget(image, placeholder));
                // A memory-cache hit is delivered at once, before the page is added to the
                // container; otherwise the placeholder shows until a bitmap or a failure arrives.
                Picasso.with(context).load(imgUrl).into(imageTargets.get(position));
            } else {
                // With no item image, the fallback loads straight into the ImageView and no target
                // is stored.
                placeholder.setVisibility(GONE);
                if (image != null && !TextUtils.isEmpty((String) image.getTag())) {
                    Picasso.with(context).load((String) image.getTag()).into(image, null);
                }
            }
            View update = view.findViewById(R.id.rss_update);
            // Pages rebuild on each notifyDataSetChanged, so every page follows hasPendingUpdate.
            update.setVisibility(hasPendingUpdate ? View.VISIBLE : View.GONE);
            update.setOnClickListener(new RssUpdateClickListener(this, RssPagerCard.this));
            view.setOnClickListener(itemClickListener);
            // RssItemClickListener reads this link.
            view.setTag(item.getLink());
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // For pages without an item image, no target was stored and this is null.
            RssImageTarget target = imageTargets.get(position);
            Picasso.with(context).cancelRequest(target);
            imageTargets.remove(position);
            container.removeView((View) object);
        }
    }

    /**
     * The image target to load image that is shown in the RSS pager at index position.
     * 
     */
    private final class RssImageTarget implements Target {
        private final ImageView imageView;
        private final View placeholderView;

        public RssImageTarget(ImageView imageView, View placeholderView) {
            this.imageView = imageView;
            this.placeholderView = placeholderView;
        }

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            placeholderView.setVisibility(View.GONE);

            // Images below 200x100 px use the fallback. For example, 300x90 falls back because its
            // height is under 100.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // RSS will fall back to default image if the downloaded image is too small
            if (width < 200 || height < 100) {
                if (imageView != null && !TextUtils.isEmpty((String) imageView.getTag())) {
                    Picasso.with(context).load((String) imageView.getTag()).into(imageView, null);
                }
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public final void onBitmapFailed(Drawable errorDrawable) {
            // A load failure also shows the fallback image.
            placeholderView.setVisibility(View.GONE);
            if (imageView != null && !TextUtils.isEmpty((String) imageView.getTag())) {
                Picasso.with(context).load((String) imageView.getTag()).into(imageView, null);
            }
        }

        @Override
        public final void onPrepareLoad(Drawable placeHolderDrawable) {
            // The placeholder stays visible while the image is loading.
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The timer task to scroll the RSS view.
     * 
     */
    final class ScrollTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread. The scroll step is posted to the UI thread.
         */
        @Override
        public final void run() {
            // If scrollPaused is true, skip the scroll.
            if (scrollPaused) {
                // A paused tick skips one step, so after user input the next scroll comes 10 to 20
                // s later.
                scrollPaused = false;
            } else {
                Runnable autoScroll = new AutoScrollTask(this, RssPagerCard.this);
                post(autoScroll);
            }
        }
    }

    final void startAutoScroll() {
        // Only one timer runs at a time. The first step comes after 10 s, then one every 10 s.
        if (autoScrollTimer == null) {
            autoScrollTimer = new Timer();
            autoScrollTimer.scheduleAtFixedRate(new ScrollTimerTask(), 10000, 10000);
        }
    }

    final void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            // A cancelled Timer cannot be reused, so it is nulled and startAutoScroll creates a
            // new one.
            autoScrollTimer = null;
        }
    }

    @Override
    public final void onDestroy() {
        // Stops the timer thread before the listener is unregistered.
        stopAutoScroll();
        super.onDestroy();
    }
}

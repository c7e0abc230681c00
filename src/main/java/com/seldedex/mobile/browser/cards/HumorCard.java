/*
 * RSS card that pages comic images in a ViewPager, cardsPerPage images to a page, from the feeds
 * the user selected. FeedLoadTask fetches and sorts items for all feed URLs off the main thread,
 * and reloadFeeds keeps only the selected feeds' items. After that the adapter, page indicator and
 * visibility are refreshed. The selection is stored in BrowserPreferences and edited in the
 * chooser dialog. cardOffset, the index of the first item on the current page, is shared with the
 * page listener and RefreshRunnable; it drives both page restoring and view reporting in
 * registerFeeds.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldedex.android.support.AnalyticsManager;
import com.squareup.picasso.Picasso;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.rss.Item;
import com.seldedex.mobile.browser.rss.RSSFeedManager;
import com.seldedex.mobile.browser.views.TouchImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HumorCard extends RssCard {

    /**
     * Prevents overlapping feed loads. It is set before FeedLoadTask starts and cleared in its
     * onPostExecute.
     */
    private boolean loading;
    /**
     * Every loaded item across all feeds, unfiltered; items holds the selected subset.
     */
    List<Item> feedItems;
    /**
     * Read from resources here and read again in onCardShown, so a new configuration value is
     * picked up there.
     */
    int cardsPerPage;
    ComicPagerAdapter pagerAdapter;
    ViewPager pager;
    /**
     * Index in items of the first item on the current page, always a multiple of cardsPerPage once
     * a page is selected or restored.
     */
    int cardOffset;
    BrowserPreferences comicPrefs;
    ViewPager.OnPageChangeListener pageListener;
    List<String> selectedFeeds;
    private ScrollView scrollParent;

    public HumorCard(Context context, Bundle params, ScrollView scrollParent) {
        super(context, params);

        this.scrollParent = scrollParent;
        LayoutInflater.from(context).inflate(R.layout.humor_card, this);
        cardView = (CardView) findViewById(R.id.humor_card);
        setVisibility(View.GONE);

        comicPrefs = BrowserPreferences.getInstance(this.context);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.processing_humorcard_indicator);
        // Multiply 0x000000 clears each colour channel and add 0xFFFFFF sets each to full, so the
        // spinner draws white.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFF000000, 0x00FFFFFF);
        progressBar.getIndeterminateDrawable().setColorFilter(lightingColorFilter);

        selectedFeeds = new ArrayList<>();

        // With no saved selection, every feed is selected. Otherwise saved entries no longer in
        // feedUrls are removed; saved [a, x] with feeds [a, b] leaves [a].
        if (comicPrefs.getSelectedComics().size() == 0) {
            for (int i = 0; i < feedUrls.size(); i++) {
                selectedFeeds.add(feedUrls.get(i));
            }
        } else {
            selectedFeeds = comicPrefs.getSelectedComics();
            for (int i = 0; i < selectedFeeds.size(); i++) {
                if (!feedUrls.contains(selectedFeeds.get(i))) {
                    // i-- keeps the index on the element that slid into the removed slot.
                    selectedFeeds.remove(i--);
                }
            }
        }
        // The defaulted or pruned selection is saved back.
        comicPrefs.setSelectedComics(selectedFeeds);

        pager = (ViewPager) findViewById(R.id.humor_viewpager);
        cardsPerPage = getResources().getInteger(R.integer.humor_card_count);
        pagerAdapter = new ComicPagerAdapter();
        pager.setAdapter(pagerAdapter);

        findViewById(R.id.comic_settings).setOnClickListener(new ComicSettingsClickListener(this));

        // Kept in a field so onCardShown can detach it and RefreshRunnable can attach it again.
        pageListener = new HumorPageChangeListener(this);
        pager.addOnPageChangeListener(pageListener);
    }

    /**
     * Full-screen dialog with a zoomable copy of the image and a close button. A pinch-to-zoom
     * hint stays up until its own action dismisses it.
     */
    final void showImagePopup(String imageUrl) {
        Dialog dialog = new Dialog(context, R.style.AppTheme);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.humor_scrollable_image, (ViewGroup) findViewById(R.id.layout_root));
        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image_view);
        Picasso.with(context).load(imageUrl).into(imageView, null);
        ((ImageView) view.findViewById(R.id.close_image_popup)).setOnClickListener(new DismissDialogListener(this, dialog));
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.color.shadow_color);
        dialog.show();
        Snackbar snackbar = Snackbar.make(view, R.string.pinch_to_zoom, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.dismiss, new SnackbarDismissListener(this, snackbar)).show();
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_action)).setBackgroundColor(Color.TRANSPARENT);
    }

    final void reportContentCardSettings() {
        Map settings = new HashMap<>();
        settings.put("cn", "Humor");
        // Produces a JSON-like string; two selected feeds with sources A and B give { "characters"
        // : ["A", "B"] }.
        settings.put("set", "{ \"characters\" : " + getActiveCardNames() + " }");
        AnalyticsManager.getInstance(context).tracker.logEvent(context, "ContentCardSettings", settings);
    }

    /**
     * Walks feedUrls rather than selectedFeeds, so names come out in feed order, each wrapped in
     * double quotes.
     */
    final String getActiveCardNames() {
        List<String> activeCardNames = new ArrayList<>();
        for (String feedUrl : feedUrls) {
            if (selectedFeeds.contains(feedUrl)) {
                activeCardNames.add("\"" + RSSFeedManager.getInstance(context).getRSSFeed(feedUrl).getSource() + "\"");
            }
        }
        return Arrays.toString(activeCardNames.toArray());
    }

    @Override
    public final synchronized void onCardHidden() {
        // Reports views only if they were not already sent. registerFeeds itself returns without
        // reporting while the card is off screen.
        if (!impressionSent) {
            pager.getCurrentItem();
            registerFeeds();
        }
    }

    /**
     * Records one view per item on the current page, starting at cardOffset, with 1-based
     * positions. At 3 per page and cardOffset 3, items 3 to 5 report positions 4 to 6. With only 4
     * items, the loop stops after position 4.
     */
    protected final void registerFeeds() {
        if (!com.seldedex.mobile.browser.util.UrlUtils.isVisibleInScrollView(cardView, scrollParent)) {
            return;
        }

        for (int i = 0; i < cardsPerPage; i++) {
            int currentVisibleItem = cardOffset + i + 1;
            if (currentVisibleItem > items.size()) {
                break;
            }
            Item rssItem = items.get(cardOffset + i);
            String source = feedManager.getRSSFeed(rssItem.getFeedUrl()).getSource();
            com.seldedex.mobile.browser.analytics.UsageTracker.getInstance().recordView(cardId, source, currentVisibleItem);
        }
        // Set only when the card was visible, even if the page was not full.
        impressionSent = true;
    }

    @Override
    protected final void onDataChanged(String feedUrl, String latestPubDate) {
        // Fewer items than selected feeds asks for a reload. Position 1 is odd, which
        // onPageChanged always treats as a reload request unless a load is running.
        if (items != null && items.size() < selectedFeeds.size()) {
            onPageChanged(1);
        }
        super.onDataChanged(feedUrl, latestPubDate);
    }

    @Override
    public final void onCardShown() {
        // Detaching the listener keeps the adapter refresh and page restore from firing
        // onPageSelected. RefreshRunnable attaches it again.
        pager.removeOnPageChangeListener(pageListener);
        pager.invalidate();
        cardsPerPage = getResources().getInteger(R.integer.humor_card_count);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        // The restore runs from the view's message queue after this call returns, once the
        // adapter's new page count is set.
        post(new RefreshRunnable(this));
    }

    @Override
    public final void onPageChanged(int position) {
        if (paused) {
            return;
        }

        // Loads when items are missing, fewer than selected feeds, or position is odd, unless a
        // load is already running. Position 2 with a full list loads nothing, while position 3
        // loads.
        if ((items == null || items.size() < selectedFeeds.size() || (position & 1) == 1) && !loading) {
            loading = true;
            new FeedLoadTask().execute();
        }
    }

    /**
     * Builds one equal-width segment per page (weight 1, width 0), with the first marked as
     * current.
     */
    final void buildPageIndicator(int pageCount) {
        LinearLayout pageIndicator = (LinearLayout) findViewById(R.id.page_indicator);
        pageIndicator.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            LinearLayout indicator = new LinearLayout(context);
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            indicator.setLayoutParams(indicatorParams);
            indicator.setBackgroundColor(ContextCompat.getColor(context, i == 0 ? R.color.current_page : R.color.regular_page));
            indicator.setOrientation(LinearLayout.HORIZONTAL);
            pageIndicator.addView(indicator, i, indicatorParams);
        }
    }

    final void updatePageIndicator(int activeIndex) {
        if (items == null) {
            return;
        }
        // An index equal to items.size() is moved to the last item; 4 items and index 4 mark
        // segment 3. The loop runs over items.size() rather than the page count, and positions
        // past the last segment return null and are skipped.
        activeIndex = activeIndex == items.size() ? activeIndex - 1 : activeIndex;
        LinearLayout pageIndicator = (LinearLayout) findViewById(R.id.page_indicator);
        for (int i = 0; i < items.size(); i++) {
            if (pageIndicator.getChildAt(i) != null) {
                pageIndicator.getChildAt(i).setBackgroundColor(ContextCompat.getColor(context, i == activeIndex ? R.color.current_page : R.color.regular_page));
            }
        }
    }

    /**
     * Rebuilds items from the loaded feedItems, keeping the items of the selected feeds.
     */
    final void reloadFeeds() {
        items = new ArrayList<>();
        // feedItems must be set first; FeedLoadTask assigns it just before calling this, and the
        // sorted order is kept.
        for (Item item : feedItems) {
            if (selectedFeeds.contains(item.getFeedUrl())) {
                items.add(item);
            }
        }
    }

    /**
     * Loads and sorts the comic items off the main thread, then fills the pager on the main thread
     * and resets it to the first page.
     */
    final class FeedLoadTask extends AsyncTask<Void, Void, List<Item>> {
        final HumorCard card = HumorCard.this;

        @Override
        protected final List<Item> doInBackground(Void... params) {
            // Fetches for every feed URL, not just the selected ones. Filtering happens later in
            // reloadFeeds.
            List<Item> allResults = rssDao.getRSSItems(feedUrls, feedUrls.size());
            Collections.sort(allResults, new FeedOrderComparator(this));
            return allResults;
        }

        @Override
        protected final void onPostExecute(List<Item> allResults) {
            super.onPostExecute(allResults);
            // A null or empty result hides the card, and items and the pager stay as they were.
            if (allResults == null || allResults.isEmpty()) {
                setVisibility(View.GONE);
            } else {
                feedItems = allResults;
                reloadFeeds();
                // Pages are rebuilt after items change, because getItemPosition always answers
                // POSITION_NONE.
                pagerAdapter.notifyDataSetChanged();
                buildPageIndicator(pagerAdapter.getCount());
                // The card stays gone while hidden is set.
                if (!hidden) {
                    setVisibility(View.VISIBLE);
                }
                findViewById(R.id.processing_humorcard).setVisibility(View.GONE);

                // Jumps back to the first page, resets cardOffset to match, and reports that
                // page's views.
                pager.setCurrentItem(0);
                cardOffset = 0;
                pager.getCurrentItem();
                registerFeeds();
            }
            // Cleared on both branches, so a later onPageChanged can start another load.
            loading = false;
        }
    }

    /**
     * Each page inflates humor_item and fills its first cardsPerPage child slots with consecutive
     * items. A slot with no item is removed, and the page's add-comic view is shown instead.
     */
    final class ComicPagerAdapter extends PagerAdapter {
        final HumorCard card = HumorCard.this;
        /**
         * One listener shared by every image. Each image view carries an ImageTag with its own
         * data.
         */
        private final View.OnClickListener clickListener = new CounterClickListener(this);

        public ComicPagerAdapter() {}

        @Override
        public final int getCount() {
            // Page count rounds up, so a short last page still gets a page: 5 items at 2 per page
            // give 3, 1 item at 3 per page gives 1. It is 0 before items load.
            return items == null ? 0 : (int) Math.ceil((float) items.size() / cardsPerPage);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            ViewGroup view;
            // With no items, no page view is built and null is returned as the page object.
            if (items.isEmpty()) {
                view = null;
            } else {
                view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.humor_item, container, false);
                for (int i = 0; i < cardsPerPage; i++) {
                    View child = view.getChildAt(i);
                    if (child != null) {
                        // Item index for this slot; page 1, slot 2 at 3 per page is item 5.
                        int index = cardsPerPage * position + i;
                        if (index < items.size()) {
                            Item item = items.get(index);
                            String sourceName = feedManager.getRSSFeed(item.getFeedUrl()).getSource();
                            ((TextView) child.findViewById(R.id.comic_source)).setText(sourceName);
                            String imageUrl = item.getImgUrl();
                            ImageView imageView = (ImageView) child.findViewById(R.id.humor_image);
                            if (!TextUtils.isEmpty(imageUrl)) {
                                Picasso.with(context).load(imageUrl).into(imageView, null);
                            }
                            imageView.setTag(new ImageTag(index, imageUrl, sourceName));
                            imageView.setOnClickListener(clickListener);
                        } else {
                            // The slot past the last item is removed, and the add-comic view shows
                            // with a RefreshClickListener on its button.
                            view.removeView(child);
                            View addComicView = view.findViewById(R.id.humor_add_comic);
                            addComicView.setVisibility(View.VISIBLE);
                            addComicView.findViewById(R.id.add_humor_card).setOnClickListener(new RefreshClickListener(this));
                        }
                    }
                }
                container.addView(view);
            }
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE: pages are always rebuilt
            return POSITION_NONE;
        }

        /**
         * Tag set on each image view: the item's index in items, its image URL and its source
         * name.
         */
        final class ImageTag {
            int index;
            String imageUrl;
            String sourceName;

            public ImageTag(int index, String image, String sourceName) {
                this.index = index;
                imageUrl = image;
                this.sourceName = sourceName;
            }
        }
    }

    /**
     * One row per feed URL, showing the feed's source name and a check box. checked holds the
     * selection, indexed like feedUrls.
     */
    public final class ComicChooserAdapter extends ArrayAdapter<String> {
        final boolean[] checked;

        public ComicChooserAdapter(Context context) {
            super(context, 0, feedUrls);

            checked = new boolean[feedUrls.size()];

            for (String selectedFeed : selectedFeeds) {
                // Each selected feed must be in feedUrls, as the constructor's defaulting and
                // pruning arrange; indexOf would give -1 otherwise.
                checked[feedUrls.indexOf(selectedFeed)] = true;
            }
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when one is passed in, and inflates a new one otherwise.
            if (view == null) {
                view = LayoutInflater.from(HumorCard.this.context).inflate(R.layout.humor_settings_item, parent, false);
            }
            TextView checkedTextView = (TextView) view.findViewById(R.id.humor_settings_text);
            checkedTextView.setText(RSSFeedManager.getInstance(HumorCard.this.context).getRSSFeed(feedUrls.get(position)).getSource());

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.humor_settings_check);
            // The listener is attached before setChecked below, so it is notified when that call
            // changes the state.
            checkBox.setOnCheckedChangeListener(new FeedCheckedChangeListener(this, position));

            // Row 0 is disabled and not clickable, so tapping cannot change its check state.
            checkBox.setEnabled(position != 0);
            checkedTextView.setEnabled(position != 0);
            checkBox.setClickable(position != 0);
            checkBox.setChecked(checked[position]);

            return view;
        }
    }
}

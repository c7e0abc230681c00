/*
 * Base speed dial card for RSS content. The constructor reads its settings from the config Bundle,
 * registers each feed with RSSFeedManager, listens for data changes under its card id, and records
 * that id with UsageTracker and in preferences. Changes arrive through RssDataForwarder in
 * onDataChanged, which calls onPageChanged(1) when nothing is loaded or the update is newer than
 * the first item. onPageChanged does nothing here, so subclasses load and fill items.
 * onCardDisabled and onCardEnabled unregister and re-register the feeds through the
 * feedsRegistered flag.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.widget.FrameLayout;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.rss.Item;
import com.seldedex.mobile.browser.rss.RSSDAO;
import com.seldedex.mobile.browser.rss.RSSDataChangeListener;
import com.seldedex.mobile.browser.rss.RSSFeedManager;
import com.seldedex.mobile.browser.util.UrlUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class RssCard extends FrameLayout implements SpeedDialCardHost, CardLifecycle {

    protected Context context;

    protected String cardId;
    // Arguments passed for an Rss card
    protected int refreshIntervalMs;
    protected int feedCount;
    protected int feedCountPerUrl;
    protected List<String> feedUrls;
    protected List<String> feedInfo;

    // for tracking
    protected boolean impressionSent;

    protected boolean hidden;
    protected boolean paused;

    protected boolean feedsRegistered;

    private RSSDataChangeListener dataChangeListener;
    protected List<Item> items;

    protected RSSFeedManager feedManager;
    protected RSSDAO rssDao;

    protected boolean feedReady;

    protected CardView cardView;

    /**
     * Only the Bundle constructor calls this, so every instance takes its settings from a config
     * Bundle.
     */
    private RssCard(Context context) {
        super(context);
    }

    public RssCard(Context context, Bundle cardElement) {
        this(context);
        this.context = context;
        rssDao = RSSDAO.getInstance(this.context);

        // cardId keys the data-change receiver, the feed registrations and the usage stats.
        cardId = cardElement.getString("uniqueId", "");
        feedCount = cardElement.getInt("feedCount");
        // The Bundle holds seconds and the field holds milliseconds: a refreshInterval of 300
        // gives 300000. A missing key reads as 0.
        refreshIntervalMs = cardElement.getInt("refreshInterval") * 1000;
        feedCountPerUrl = cardElement.getInt("feedCountPerUrl");
        feedManager = RSSFeedManager.getInstance(getContext());
        feedUrls = cardElement.getStringArrayList("feedUrls");
        feedInfo = cardElement.getStringArrayList("feedInfo");
        registerFeeds();
        // Created after registerFeeds and registered at once; in this class only onDestroy
        // unregisters it.
        dataChangeListener = new RSSDataChangeListener(cardId, new RssDataForwarder(this));

        dataChangeListener.registerReceiver(this.context);

        // register this card to record content card ID
        UsageTracker usageTracker = UsageTracker.getInstance();
        // The card id is added to the shared list and given a new ProviderStats entry, then the
        // whole list is saved under content-card-ids.
        usageTracker.contentCardIds.add(cardId);
        usageTracker.providerStats.put(cardId, usageTracker.new ProviderStats(cardId));
        BrowserPreferences preferences = BrowserPreferences.getInstance(context);
        List<String> contentCardIds = usageTracker.contentCardIds;
        BrowserPreferences.putStringList(preferences.sharedPreferences, "content-card-ids", contentCardIds);
    }

    /**
     * Each feedInfo entry is "url#@#category#@#fallbackImgUrl#@#source#@#dateFormat", and missing
     * fields stay "". For example, "u#@#News" gives category "News". String.split drops trailing
     * empty fields. dateFormat is read only when there are exactly five parts. The feedsRegistered
     * flag makes repeat calls no-ops until onCardDisabled clears it.
     */
    private void registerFeeds() {
        if (!feedsRegistered && feedInfo != null) {
            for (String feed : feedInfo) {
                String[] pairs = feed.split("#@#");
                String category = "";
                String fallbackImgUrl = "";
                String source = "";
                String dateFormat = "";
                if (pairs.length == 5) {
                    dateFormat = pairs[4];
                }

                if (pairs.length >= 4) {
                    source = pairs[3];
                }

                if (pairs.length >= 3) {
                    fallbackImgUrl = pairs[2];
                }

                if (pairs.length >= 2) {
                    category = pairs[1];
                }

                // register the desired feeds
                if (pairs.length > 0 && !pairs[0].isEmpty()) {
                    feedManager.registerFeed(pairs[0], category, refreshIntervalMs, feedCountPerUrl, cardId, fallbackImgUrl, source, dateFormat, feedUrls);
                }

                // Prefetches the fallback image, also for entries skipped above.
                if (!fallbackImgUrl.isEmpty()) {
                    Picasso.with(context).load(fallbackImgUrl).fetch();
                }
            }
            feedsRegistered = true;
        }
    }

    /**
     * feedUrl is not used. The new date is compared with the first loaded item's date. If a parse
     * fails, that value stays at the time of the call. Example: an update one hour after items[0]
     * gives compareTo 1 and a reload, and an equal date does not.
     */
    protected void onDataChanged(String feedUrl, String latestPubDate) {
        if (items == null) {
            onPageChanged(1);
        } else {
            Date old = new Date();
            Date latest = new Date();
            try {
                old = RSSDAO.sPubDateUIFormatter.parse(latestPubDate);
                latest = RSSDAO.sPubDateUIFormatter.parse(items.get(0).getPubDate());
            } catch (ParseException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Pub date parse error. e:").append(e.getMessage());
            }
            if (old.compareTo(latest) > 0) {
                onPageChanged(1);
            }
        }
    }

    /**
     * Empty and final, so subclasses cannot react to pause or resume.
     */
    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {

    }

    @Override
    public void onDestroy() {
        if (dataChangeListener != null) {
            dataChangeListener.unregisterReceiver(context);
        }
    }

    @Override
    public final void setEditable(boolean editable) {
        // Leaving edit mode clears impressionSent so that a later view is recorded again.
        if (!editable) {
            impressionSent = false;
        }
    }

    @Override
    public void onCardShown() {
    }

    @Override
    public void onCardHidden() {
    }

    @Override
    public void onPageChanged(int currentPage) {
    }

    @Override
    public final void onRefresh() {
        // hidden is cleared first, so the card is shown only if items are loaded.
        hidden = false;
        if (items != null && !hidden) {
            UrlUtils.show(this);
        }
    }

    @Override
    public final void hideCard() {
        // Subclass loads check hidden before they make the card visible.
        hidden = true;
        UrlUtils.hide(this);
    }

    @Override
    public final void onCardEnabled() {
        // Clearing paused lets the subclass onPageChanged load again.
        paused = false;
        // Restores the feeds that onCardDisabled unregistered.
        registerFeeds();
    }

    @Override
    public final void onCardDisabled() {
        paused = true;
        for (String url : feedUrls) {
            feedManager.unregisterFeed(url);
        }
        // Cleared so that onCardEnabled registers again.
        feedsRegistered = false;

    }

    @Override
    public CardView getCardView() {
        // Null unless a subclass assigns cardView, as RssPagerCard does after inflating its
        // layout.
        return cardView;
    }
}

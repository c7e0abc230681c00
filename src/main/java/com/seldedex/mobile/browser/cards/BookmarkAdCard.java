/*
 * Ad card in the bookmark wrapper layout that tells an outside listener about each loaded ad and
 * then asks for more.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.BrowserHost;

public final class BookmarkAdCard extends BaseAdCard {
    private AdLoadListener listener;

    public BookmarkAdCard(Context context, Bundle bundle, BrowserHost browserHost, AdLoadListener adLoadListener) {
        super(context, bundle, browserHost, R.layout.bookmark_ad_wrapper, R.layout.recommended_apps_card_item, -1);
        this.listener = adLoadListener;
        this.container = (LinearLayout) findViewById(R.id.bookmark_ad_wrapper);
    }

    /**
     * Order matters: the base card records the ad first, the listener hears of it next, and
     * reloadAds() runs last.
     */
    @Override
    public final void onAdLoaded(int position) {
        super.onAdLoaded(position);
        this.listener.onAdLoaded(position);
        reloadAds();
    }

    @Override
    public final boolean isActive() {
        return this.loadedCount > 0 && !hidden;
    }

    @Override
    protected final ViewGroup getContainer() {
        return null;
    }

    /**
     * Implemented by the owner to learn the position of each ad as it loads.
     */
    public interface AdLoadListener {
        void onAdLoaded(int position);
    }
}

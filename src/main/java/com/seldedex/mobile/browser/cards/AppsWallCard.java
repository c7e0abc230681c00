/*
 * Apps wall ad card: the base ad card inflates its layouts, and loaded items go into the wall
 * container.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.BrowserHost;

public final class AppsWallCard extends BaseAdCard {
    public AppsWallCard(Context context, Bundle bundle, BrowserHost browserHost) {
        super(context, bundle, browserHost, R.layout.apps_wall_card, R.layout.apps_wall_card_item, R.id.apps_wall_card);
        this.container = (LinearLayout) findViewById(R.id.app_wall_container);
    }

    /**
     * Counts as active only after one or more items have loaded, while the card is not hidden.
     */
    @Override
    public final boolean isActive() {
        return this.loadedCount > 0 && !hidden;
    }
}

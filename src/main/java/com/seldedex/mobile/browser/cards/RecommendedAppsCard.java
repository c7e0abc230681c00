/*
 * Ad card that shows loaded ads in a grid of up to five columns. Each onAdLoaded call appends the
 * next ad view from adPlacer, grows the grid's height row by row and widens the span count up to
 * columns, stopping at maxAds. A pending refresh swaps in a new adapter and restarts counting from
 * zero.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.BrowserHost;

import java.util.ArrayList;
import java.util.List;

public final class RecommendedAppsCard extends BaseAdCard {
    private int columns = 5;
    /**
     * Field initializers run after the super constructor returns, so this lookup sees the view
     * tree the BaseAdCard constructor set up.
     */
    private RecyclerView grid = (RecyclerView) findViewById(R.id.recommended_apps_grid);
    private AdViewAdapter adapter;
    private GridLayoutManager layoutManager;

    public RecommendedAppsCard(Context context, Bundle extras, BrowserHost host) {
        super(context, extras, host, R.layout.recommended_apps_card, R.layout.recommended_apps_card_item,
                R.id.recommended_apps_card);
        container = grid;
        adapter = new AdViewAdapter();
        layoutManager = new GridLayoutManager(getContext(), columns);
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(adapter);
        setGridRows(1);
    }

    @Override
    public final void onAdLoaded(int position) {
        // A new adapter drops every ad view added before, so the grid starts over.
        if (refreshPending) {
            refreshPending = false;
            loadedCount = 0;
            adapter = new AdViewAdapter();
            grid.setAdapter(adapter);
        }

        // loadedCount / columns is integer division on the count before adding: with 5 ads loaded
        // it gives 1, so the grid is sized for 2 rows once the sixth is added.
        int rows = (int) Math.ceil(loadedCount / columns);

        if (loadedCount < maxAds) {
            View adView = adPlacer.getAdView(loadedCount, null, null);
            int itemCount = adapter.getItemCount();
            adapter.views.add(adView);
            adapter.notifyItemInserted(itemCount);
            setGridRows(rows + 1);
            loadedCount++;
            // Fewer ads than columns share the full width: 3 ads give 3 spans.
            layoutManager.setSpanCount(loadedCount < columns ? loadedCount : columns);
            onPageChanged(0);
        }
    }

    @Override
    public final boolean isActive() {
        // Active only with three or more ads and while not hidden.
        return loadedCount > 2 && !hidden;
    }

    private void setGridRows(int rows) {
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        // Each dimension is truncated to int before summing; every row adds one row height plus
        // one spacing.
        params.height = ((int) getContext().getResources().getDimension(R.dimen.speeddial_gridview_item_spacing) +
                (int) getContext().getResources().getDimension(R.dimen.speeddial_row_height)) * rows;
        grid.setLayoutParams(params);
    }

    public final class AdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout wrapper;

        public AdViewHolder(View view) {
            super(view);
            wrapper = (LinearLayout) view.findViewById(R.id.bookmark_ad_wrapper);
        }
    }

    public final class AdViewAdapter extends RecyclerView.Adapter {
        List<View> views = new ArrayList<View>();

        @Override
        public final int getItemCount() {
            return views.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            View adView = views.get(position);
            // A View can have only one parent, so the ad is detached from its old wrapper first;
            // addView would otherwise throw IllegalStateException.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adHolder.wrapper.addView(adView);
            bindAdViews(adView);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recommended_ad_wrapper, parent, false);
            return new AdViewHolder(view);
        }
    }
}

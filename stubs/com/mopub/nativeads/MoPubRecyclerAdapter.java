/*
 * Stand-in for the MoPub native ads SDK (an ad service, not served here): a RecyclerView adapter
 * that wraps the caller's adapter and places ad views among its items. It fetches nothing:
 * loading an ad unit places plain ads (AdPositions) drawn by the registered renderer.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD_VIEW_TYPE = Integer.MIN_VALUE;
    private final Context context;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> originalAdapter;
    private final AdPositions positions = new AdPositions();

    @SuppressWarnings("unchecked")
    public MoPubRecyclerAdapter(Context context, RecyclerView.Adapter originalAdapter) {
        this.context = context;
        this.originalAdapter = originalAdapter;
        // Only onChanged is passed on here; range insert, remove, move and change notices from the
        // wrapped adapter are dropped, whereas MoPub's adapter passes them on with positions
        // shifted for the ads.
        originalAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        positions.renderer = renderer;
    }

    public void loadAds(String adUnitId) {
        positions.load(adUnitId);
        notifyDataSetChanged();
    }

    public boolean isAd(int position) {
        return positions.isAd(position);
    }

    @Override
    public int getItemCount() {
        return originalAdapter.getItemCount() + positions.adCount(originalAdapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? AD_VIEW_TYPE : originalAdapter.getItemViewType(positions.contentPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != AD_VIEW_TYPE) {
            return originalAdapter.onCreateViewHolder(parent, viewType);
        }
        return new RecyclerView.ViewHolder(positions.renderer.createAdView(context, parent)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isAd(position)) {
            positions.renderer.renderAdView(holder.itemView, positions.adUnitId);
        } else {
            originalAdapter.onBindViewHolder(holder, positions.contentPosition(position));
        }
    }
}

/*
 * Stand-in for the MoPub native ads SDK (an ad service, not served here): a ListAdapter that wraps
 * the caller's adapter and places ad views among its rows. It fetches nothing: loading an ad unit
 * places plain ads (AdPositions) drawn by the registered renderer.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class MoPubAdAdapter extends BaseAdapter {
    private final Context context;
    private final Adapter originalAdapter;
    private final AdPositions positions = new AdPositions();

    public MoPubAdAdapter(Context context, Adapter originalAdapter) {
        this.context = context;
        this.originalAdapter = originalAdapter;
        originalAdapter.registerDataSetObserver(new DataSetObserver() {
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
        load(adUnitId);
    }

    /**
     * requestParameters is ignored here; in MoPub it carries targeting that is sent with the ad
     * request.
     */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
        load(adUnitId);
    }

    /**
     * The ListView is ignored and a refresh is a plain load; MoPub's refreshAds fetches new ads
     * while keeping the list's scroll position.
     */
    public void refreshAds(ListView listView, String adUnitId) {
        load(adUnitId);
    }

    public void refreshAds(ListView listView, String adUnitId, RequestParameters requestParameters) {
        load(adUnitId);
    }

    private void load(String adUnitId) {
        positions.load(adUnitId);
        notifyDataSetChanged();
    }

    public boolean isAd(int position) {
        return positions.isAd(position);
    }

    @Override
    public int getCount() {
        return originalAdapter.getCount() + positions.adCount(originalAdapter.getCount());
    }

    @Override
    public Object getItem(int position) {
        return isAd(position) ? null : originalAdapter.getItem(positions.contentPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isAd(position) ? -1 - position : originalAdapter.getItemId(positions.contentPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return originalAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? originalAdapter.getViewTypeCount()
                : originalAdapter.getItemViewType(positions.contentPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isAd(position)) {
            return originalAdapter.getView(positions.contentPosition(position), convertView, parent);
        }
        View view = convertView != null ? convertView : positions.renderer.createAdView(context, parent);
        positions.renderer.renderAdView(view, positions.adUnitId);
        return view;
    }
}

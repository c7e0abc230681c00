/*
 * Stand-in for the MoPub native ads SDK (an ad service, not served here): places ads in a stream
 * of positions and draws their views. It fetches nothing: with no ad server, loading an ad unit
 * places a plain ad, drawn by the registered renderer, at every position of the stream (0 up to
 * the item count), and tells the listener of each one later on the main thread, as ads arriving
 * from the network would be.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStreamAdPlacer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoPubStaticNativeAdRenderer renderer;
    private MoPubNativeAdLoadedListener listener;
    private String adUnitId;
    private int itemCount;
    private int placedCount;

    public MoPubStreamAdPlacer(Context context) {
        this.context = context;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void loadAds(String adUnitId) {
        this.adUnitId = adUnitId;
        handler.removeCallbacksAndMessages(null);
        if (renderer == null) {
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            final int position = i;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    placedCount = Math.max(placedCount, position + 1);
                    if (listener != null) {
                        listener.onAdLoaded(position);
                    }
                }
            });
        }
    }

    /** The ad view of a position, or null when no ad is placed there. */
    public View getAdView(int position, View convertView, ViewGroup parent) {
        if (position < 0 || position >= placedCount) {
            return null;
        }
        View view = convertView != null ? convertView : renderer.createAdView(context, parent);
        renderer.renderAdView(view, adUnitId);
        return view;
    }

    /** Takes away the placed ads, telling the listener of each. */
    public void clearAds() {
        handler.removeCallbacksAndMessages(null);
        int removed = placedCount;
        placedCount = 0;
        for (int position = removed - 1; position >= 0; position--) {
            if (listener != null) {
                listener.onAdRemoved(position);
            }
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        placedCount = 0;
        listener = null;
    }
}

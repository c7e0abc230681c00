/*
 * Stand-in for the MoPub native ads SDK (an ad service, not served here): makes a plain ad view
 * from its view binder, with the ad unit's id as the ad's title.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer {
    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    /**
     * Only the title is filled here; MoPub's renderer also fills text, images and call-to-action.
     */
    void renderAdView(View view, String adUnitId) {
        View title = view.findViewById(viewBinder.titleId);
        if (title instanceof TextView) {
            ((TextView) title).setText(adUnitId);
        }
    }
}

/*
 * Wraps a MoPub stream ad placer for one ad unit and pairs it with an AdLogger. The constructor
 * sets up the placer and the logger. setViewBinder registers the renderer that displays the ads
 * and records which view ids the layout binds. loadAds logs the request step and then starts
 * loading. styleView later uses the recorded ids to hide layout views an ad leaves unfilled.
 */
package com.seldedex.mobile.browser.nativead;

import android.content.Context;
import android.view.View;

import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.ViewBinder;
import com.seldedex.ads.AdLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads the native ads of one ad unit into a stream ad placer, one ad per position from 0 to
 * count - 1, and logs each request in the ad funnel.
 */
public class NativeAdLoader {
    public final AdLogger adLogger;
    private final String adUnitId;
    private final MoPubStreamAdPlacer adPlacer;
    /** The views of an ad layout that the view binder binds. */
    private final Set<Integer> boundViewIds = new HashSet<>();

    public NativeAdLoader(Context context, String adUnitId, String adUnitName, int count,
            MoPubNativeAdLoadedListener listener) {
        this.adUnitId = adUnitId;
        // Created with the same unit id and count as the placer, so the logged funnel matches what
        // is requested.
        adLogger = AdLogger.create(context, adUnitId, adUnitName, count);
        adPlacer = new MoPubStreamAdPlacer(context);
        adPlacer.setAdLoadedListener(listener);
        // The item count sets how many stream positions the placer can fill.
        adPlacer.setItemCount(count);
    }

    /**
     * Names the ad layout and its views; -1 leaves a view out. extras (may be null) binds further
     * views by name.
     */
    public void setViewBinder(int layoutId, int titleId, int textId, int ctaId, int mainImageId,
            int iconId, int privacyIconId, HashMap<String, Integer> extras) {
        // -1 marks an unused slot, so it never enters the set. Example: titleId 5 with ctaId -1
        // records only 5.
        for (int id : new int[]{titleId, textId, ctaId, mainImageId, iconId, privacyIconId}) {
            if (id != -1) {
                boundViewIds.add(id);
            }
        }
        if (extras != null) {
            boundViewIds.addAll(extras.values());
        }
        adPlacer.registerAdRenderer(new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(layoutId).titleId(titleId).build()));
    }

    public MoPubStreamAdPlacer getAdPlacer() {
        return adPlacer;
    }

    /** Starts a new funnel with a request step, then asks the placer for the ads. */
    public void loadAds() {
        adLogger.recordRequest();
        adPlacer.loadAds(adUnitId);
    }

    /** Hides the view with the given id in an ad view when the view binder leaves it out. */
    public void styleView(View adView, int viewId) {
        View view = adView.findViewById(viewId);
        // A view missing from the layout (null) is left alone, and bound views keep their
        // visibility.
        if (view != null && !boundViewIds.contains(viewId)) {
            view.setVisibility(View.GONE);
        }
    }
}

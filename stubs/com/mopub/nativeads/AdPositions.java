/*
 * Stand-in for the MoPub native ads SDK (an ad service, not served here): where ads stand in a
 * stream of content once an ad unit is loaded. With no ad server, the stand-in places an ad at
 * position 1 and then at every fourth position after it.
 */
package com.mopub.nativeads;

final class AdPositions {
    private static final int FIRST = 1;
    private static final int INTERVAL = 4;
    MoPubStaticNativeAdRenderer renderer;
    String adUnitId;
    private boolean loaded;

    /** Ads are placed once an ad unit is loaded with a renderer registered. */
    void load(String adUnitId) {
        this.adUnitId = adUnitId;
        loaded = renderer != null;
    }

    boolean isAd(int position) {
        return loaded && position >= FIRST && (position - FIRST) % INTERVAL == 0;
    }

    /** The number of ads placed among the given count of content items. */
    int adCount(int contentCount) {
        int ads = 0;
        while (loaded && FIRST + ads * INTERVAL <= contentCount + ads) {
            ads++;
        }
        return ads;
    }

    /** The content position that a stream position (not an ad) shows. */
    int contentPosition(int position) {
        if (!loaded || position < FIRST) return position;
        return position - ((position - FIRST) / INTERVAL + 1);
    }
}

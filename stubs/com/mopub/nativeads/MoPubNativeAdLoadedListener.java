/*
 * Stand-in for the MoPub native ads SDK (an ad service, not served here): told when the stream
 * ad placer has placed an ad at a position of the stream, or taken one away.
 */
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {
    void onAdLoaded(int position);

    void onAdRemoved(int position);
}

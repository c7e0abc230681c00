/*
 * Stand-in for the MoPub native ads SDK (an ad service, not served here): the targeting that a
 * caller may pass with an ad request. The stand-in fetches nothing, so it keeps nothing.
 */
package com.mopub.nativeads;

/**
 * There is no Builder here, unlike in MoPub.
 */
public class RequestParameters {
}

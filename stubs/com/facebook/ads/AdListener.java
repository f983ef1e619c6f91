// Stand-in for Facebook Audience Network's AdListener.
package com.facebook.ads;

/**
 * Hears how a banner load ends.
 */
public interface AdListener {

    /** The load failed. */
    void onError(Ad ad, AdError error);

    /** The ad was clicked. */
    void onAdClicked(Ad ad);

    /** The ad was loaded. */
    void onAdLoaded(Ad ad);

    /** The ad logged an impression. */
    void onLoggingImpression(Ad ad);
}

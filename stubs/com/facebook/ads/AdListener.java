// Stand-in for Facebook Audience Network's AdListener (the real name beside the shrunk d).
package com.facebook.ads;

/**
 * Hears how a banner load ends.
 */
public interface AdListener {

    /** The load failed. */
    void onError(Ad ad, AdError error);

    /** The ad was clicked (onAdClicked). */
    void a(Ad ad);

    /** The ad was loaded (onAdLoaded). */
    void b(Ad ad);

    /** The ad logged an impression (onLoggingImpression). */
    void c(Ad ad);
}

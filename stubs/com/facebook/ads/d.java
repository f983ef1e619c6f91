// Stand-in for Facebook Audience Network's AdListener, under the shrunk name d.
package com.facebook.ads;

/**
 * Hears how a banner load ends.
 */
public interface d {

    /** The ad was clicked (onAdClicked). */
    void a(a ad);

    /** The load failed (onError). */
    void a(a ad, c error);

    /** The ad was loaded (onAdLoaded). */
    void b(a ad);

    /** The ad logged an impression (onLoggingImpression). */
    void c(a ad);
}

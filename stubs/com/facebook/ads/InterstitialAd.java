// Stand-in for Facebook Audience Network's InterstitialAd (the real name beside the shrunk i).
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads.
 */
public class InterstitialAd extends i {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Loads an ad. */
    public void loadAd() {
        a();
    }

    /** Destroys the ad. */
    public void destroy() {
        b();
    }

    /** Whether an ad is ready. */
    public boolean isAdLoaded() {
        return c();
    }

    /** Shows the ad. */
    public void show() {
        d();
    }
}

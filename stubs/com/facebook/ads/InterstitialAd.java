// Stand-in for Facebook Audience Network's InterstitialAd.
// No ad network is reachable here: no ad ever loads, so none is shown.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads.
 */
public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    /** Loads an ad; none can be had, and no listener is there to tell. */
    public void loadAd() {
    }

    /** Destroys the ad. */
    public void destroy() {
    }

    /** Whether an ad is ready: never. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad; with none loaded, nothing shows. */
    public void show() {
    }
}

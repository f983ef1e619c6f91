// Stand-in for Facebook Audience Network's InterstitialAd, under the shrunk name i.
// No ad network is reachable here: no ad ever loads, so none is shown.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads.
 */
public class i {

    public i(Context context, String placementId) {
    }

    /** Loads an ad (loadAd); none can be had, and no listener is there to tell. */
    public void a() {
    }

    /** Destroys the ad (destroy). */
    public void b() {
    }

    /** Whether an ad is ready (isAdLoaded): never. */
    public boolean c() {
        return false;
    }

    /** Shows the ad (show); with none loaded, nothing shows. */
    public void d() {
    }
}

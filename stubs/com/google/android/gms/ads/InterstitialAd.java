// Stand-in for AdMob's InterstitialAd.
// No ad network is reachable here: each load reports a failure to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads, so it is never shown.
 */
public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id; no request uses it. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Sets the listener that hears how loads end. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: reports on the main looper that none could be had. */
    public void loadAd(AdRequest request) {
        // This posts the failure whatever unit id was set, while AdMob throws
        // IllegalStateException when loadAd runs before an ad unit id is set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Whether an ad is ready: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad; with none loaded, nothing shows. */
    public void show() {
    }
}

// Stand-in for AdMob's InterstitialAd (shrunk members a(...), b() included).
// No ad network is reachable here: each load reports a failure to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads, so it is never shown.
 */
public class InterstitialAd {

    private a_2 listener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id (setAdUnitId); no request uses it. */
    public void a(String adUnitId) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
        a(adUnitId);
    }

    /** Sets the listener that hears how loads end (setAdListener). */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Sets the listener that hears how loads end. */
    public void setAdListener(a_2 listener) {
        a(listener);
    }

    /** Loads an ad (loadAd): reports on the main looper that none could be had. */
    public void a(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(a_2.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
        a(request);
    }

    /** Whether an ad is ready (isLoaded): never. */
    public boolean a() {
        return false;
    }

    /** Whether an ad is ready. */
    public boolean isLoaded() {
        return a();
    }

    /** Shows the ad (show); with none loaded, nothing shows. */
    public void b() {
    }

    /** Shows the ad. */
    public void show() {
        b();
    }
}

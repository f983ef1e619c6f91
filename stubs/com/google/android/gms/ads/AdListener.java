// Stand-in for the AdMob (Google Mobile Ads) AdListener.
// No ad network is reachable here: the loaders only ever report a failure through onAdFailedToLoad.
package com.google.android.gms.ads;

/**
 * Callbacks of an AdMob banner or interstitial; every one does nothing unless overridden.
 */
public abstract class AdListener {

    /** An ad was loaded. */
    public void onAdLoaded() {
    }

    /** Loading failed with the given error code, such as AdRequest.ERROR_CODE_NO_FILL. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad's full-screen content was closed. */
    public void onAdClosed() {
    }

    /** The user left the app through the ad. */
    public void onAdLeftApplication() {
    }

    /** The ad's full-screen content was opened. */
    public void onAdOpened() {
    }
}

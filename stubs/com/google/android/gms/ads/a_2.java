// Stand-in for the AdMob (Google Mobile Ads) AdListener, under the shrunk name the code uses.
// No ad network is reachable here: the loaders only ever report a failure through a(int).
package com.google.android.gms.ads;

/**
 * Callbacks of an AdMob banner or interstitial; every one does nothing unless overridden.
 */
public abstract class a_2 {

    /** AdMob's "no fill" error code: the request ran but no ad was there to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** An ad was loaded (onAdLoaded). */
    public void a() {
    }

    /** Loading failed with the given error code (onAdFailedToLoad). */
    public void a(int errorCode) {
    }

    /** The ad's full-screen content was closed (onAdClosed). */
    public void b() {
    }

    /** The user left the app through the ad (onAdLeftApplication). */
    public void c() {
    }

    /** The ad's full-screen content was opened (onAdOpened). */
    public void d() {
    }
}

// Stand-in for AdMob's AdRequest and its Builder.
package com.google.android.gms.ads;

/**
 * A request for an ad; it carries nothing, since no ad is ever fetched.
 */
public class AdRequest {

    /** AdMob's "no fill" error code: the request ran but no ad was there to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Builds an AdRequest.
     */
    public static class Builder {

        /** Marks a test device. */
        public Builder addTestDevice(String deviceId) {
            // The id is ignored here; AdMob's builder records it as a test device.
            return this;
        }

        /** Makes the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for AdMob's AdRequest and its Builder (shrunk members b(String) and a() included).
package com.google.android.gms.ads;

/**
 * A request for an ad; it carries nothing, since no ad is ever fetched.
 */
public class AdRequest {

    /**
     * Builds an AdRequest.
     */
    public static class Builder {

        /** Marks a test device (addTestDevice). */
        public Builder b(String deviceId) {
            return this;
        }

        /** Marks a test device. */
        public Builder addTestDevice(String deviceId) {
            return b(deviceId);
        }

        /** Makes the request (build). */
        public AdRequest a() {
            return new AdRequest();
        }

        /** Makes the request. */
        public AdRequest build() {
            return a();
        }
    }
}

// Stand-in for Facebook Audience Network's AdSize.
package com.facebook.ads;

/**
 * A banner size.
 */
public class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize BANNER_320_50 = new AdSize();
}

// Stand-in for Facebook Audience Network's AdSize, under the shrunk name f.
package com.facebook.ads;

/**
 * A banner size; a is the standard banner.
 */
public class f {

    /** The standard banner size. */
    public static final f a = new f();
}

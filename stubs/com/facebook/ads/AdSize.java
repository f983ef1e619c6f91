// Stand-in for Facebook Audience Network's AdSize (the real name beside the shrunk f).
package com.facebook.ads;

/**
 * A banner size; AdSize.a is the standard banner, inherited from f.
 */
public class AdSize extends f {
}

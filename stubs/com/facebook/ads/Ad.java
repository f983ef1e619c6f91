// Stand-in for Facebook Audience Network's Ad interface (the real name beside the shrunk a).
package com.facebook.ads;

/**
 * An ad, as handed to AdListener.
 */
public interface Ad extends a {
}

// Stand-in for Facebook Audience Network's Ad interface.
package com.facebook.ads;

/**
 * An ad, as handed to AdListener.
 */
public interface Ad {
}

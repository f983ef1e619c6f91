// Stand-in for Facebook Audience Network's Ad interface, under the shrunk name a.
package com.facebook.ads;

/**
 * An ad, as handed to the banner listener d.
 */
public interface a {
}

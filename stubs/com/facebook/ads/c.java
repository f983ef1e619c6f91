// Stand-in for Facebook Audience Network's AdError, under the shrunk name c.
package com.facebook.ads;

/**
 * The error a failed load reports; callers read nothing from it.
 */
public class c {
}

// Stand-in for Facebook Audience Network's AdError.
package com.facebook.ads;

/**
 * The error a failed load reports; callers read nothing from it.
 */
public class AdError {
}

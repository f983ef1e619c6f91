// Stand-in for Facebook Audience Network's AdError (the real name beside the shrunk c).
package com.facebook.ads;

/**
 * The error a failed load reports.
 */
public class AdError extends c {
}

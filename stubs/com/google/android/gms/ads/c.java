// Stand-in for AdMob's AdRequest under its shrunk name c, as MainFragment uses its builder c.a.
package com.google.android.gms.ads;

/**
 * Shrunk name of AdRequest: only its builder is used.
 */
public class c {

    /**
     * Shrunk name of AdRequest.Builder: b(String) marks a test device, a() builds.
     */
    public static class a extends AdRequest.Builder {
    }
}

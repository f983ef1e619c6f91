// Stand-in for MPAndroidChart's XAxis (shrunk name c.h, a(h.a) = setPosition; XAxisPosition is h.a).
// MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.c;

/**
 * The horizontal axis, drawn below the chart.
 */
public class h extends com.github.mikephil.charting.c.a {

    /** XAxisPosition. */
    public enum a {
        BOTTOM
    }

    /** setPosition; the stand-in draws the axis at the bottom. */
    public void a(a position) {
    }
}

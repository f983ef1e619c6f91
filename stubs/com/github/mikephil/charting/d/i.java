// Stand-in for MPAndroidChart's Entry (shrunk name d.i). MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.d;

/**
 * One point of a data set.
 */
public class i {

    final float x, y;

    public i(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

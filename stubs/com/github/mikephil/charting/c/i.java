// Stand-in for MPAndroidChart's YAxis (shrunk name c.i, c(boolean) = setDrawZeroLine,
// c(int) = setLabelCount). MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.c;

/**
 * A vertical axis, drawn at the chart's left.
 */
public class i extends a {

    /** setDrawZeroLine; the stand-in draws no zero line. */
    public void c(boolean enabled) {
    }

    /** setLabelCount. */
    public void c(int count) {
        labelCount = count;
    }
}

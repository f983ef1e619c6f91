// Stand-in for MPAndroidChart's YAxis. MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, drawn at the chart's left.
 */
public class YAxis extends AxisBase {

    /** The stand-in draws no zero line. */
    public void setDrawZeroLine(boolean enabled) {
    }

    /**
     * The count is stored unclamped here; MPAndroidChart keeps it between 2 and 25.
     */
    public void setLabelCount(int count) {
        labelCount = count;
    }
}

// Stand-in for MPAndroidChart's XAxis. MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis, drawn below the chart.
 */
public class XAxis extends AxisBase {

    /**
     * Only BOTTOM exists here; MPAndroidChart's XAxisPosition has four more positions.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    /** The stand-in draws the axis at the bottom. */
    public void setPosition(XAxisPosition position) {
    }
}

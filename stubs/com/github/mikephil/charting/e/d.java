// Stand-in for MPAndroidChart's IAxisValueFormatter (shrunk name e.d, a(float, AxisBase) = getFormattedValue).
// MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.e;

import com.github.mikephil.charting.c.a;

/**
 * Turns an axis value into its label.
 */
public interface d {
    String a(float value, a axis);
}

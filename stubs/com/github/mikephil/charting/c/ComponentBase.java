// Stand-in for MPAndroidChart's ComponentBase (b(boolean) = setEnabled, e(int) = setTextColor).
// MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.c;

import android.graphics.Color;

/**
 * A part of a chart that can be switched off and has a text colour.
 */
public class ComponentBase {

    boolean enabled = true;
    int textColor = Color.BLACK;

    /** setEnabled. */
    public void b(boolean enabled) {
        this.enabled = enabled;
    }

    /** setTextColor. */
    public void e(int color) {
        textColor = color;
    }
}

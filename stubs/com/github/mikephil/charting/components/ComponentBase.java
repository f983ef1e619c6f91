// Stand-in for MPAndroidChart's ComponentBase. MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A part of a chart that can be switched off and has a text colour.
 */
public class ComponentBase {

    boolean enabled = true;
    int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}

// Stand-in for MPAndroidChart's LineDataSet (shrunk name d.k). MPAndroidChart is not served by a
// registry here.
package com.github.mikephil.charting.d;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A line through the given points, styled through the shrunk setters below.
 */
public class k extends LineDataSetBase {

    public k(List<i> entries, String label) {
        super(entries);
    }

    /** setColor. */
    public void b(int color) {
        this.color = color;
    }

    /** setCircleColor. */
    public void f(int color) {
        circleColor = color;
    }

    /** setFillColor. */
    public void g(int color) {
        fillColor = color;
    }

    /** setFillDrawable. */
    public void a(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** setLineWidth, in dp. */
    public void e(float width) {
        lineWidth = width;
    }

    /** setCircleRadius, in dp. */
    public void c(float radius) {
        circleRadius = radius;
    }

    /** setCircleHoleRadius, in dp. */
    public void d(float radius) {
        circleHoleRadius = radius;
    }

    /** setDrawValues; the stand-in draws no value labels. */
    public void a(boolean enabled) {
    }

    /** setDrawCircles. */
    public void b(boolean enabled) {
        drawCircles = enabled;
    }

    /** setDrawCircleHole. */
    public void c(boolean enabled) {
        drawCircleHole = enabled;
    }

    /** setDrawFilled. */
    public void d(boolean enabled) {
        drawFilled = enabled;
    }

    /** enableDashedLine. */
    public void a(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
}

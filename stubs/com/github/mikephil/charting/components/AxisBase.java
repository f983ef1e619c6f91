// Stand-in for MPAndroidChart's AxisBase. MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis: its range, labels, grid lines and axis line.
 */
public class AxisBase extends ComponentBase {

    Float minimum, maximum;
    int labelCount = 6;
    private int gridColor = Color.GRAY, axisLineColor = Color.GRAY;
    private boolean drawGridLines = true;
    private DashPathEffect gridDash;
    private IAxisValueFormatter formatter;

    public void setAxisMinimum(float value) {
        minimum = value;
    }

    public void setAxisMaximum(float value) {
        maximum = value;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /** The axis minimum, or the data's when none is set. */
    public float min(float dataMin) {
        return minimum != null ? minimum : dataMin;
    }

    /** The axis maximum, or the data's when none is set. */
    public float max(float dataMax) {
        return maximum != null ? maximum : dataMax;
    }

    /**
     * Draws the axis line, grid lines and labels over the area, for values from min to max:
     * along the bottom edge, or along the left edge when vertical.
     */
    public void draw(Canvas canvas, Paint paint, RectF area, float min, float max, boolean vertical) {
        if (!enabled) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // About labelCount labels, a whole number apart where the range allows it.
        float step = (max - min) / (labelCount - 1);
        // The stub rounds the step up to a whole number. MPAndroidChart's axis renderer rounds the
        // interval to one significant digit instead, so its labels can differ.
        step = step >= 1 ? (float) Math.ceil(step) : step;
        for (float value = min; value <= max + step / 1000; value += step) {
            float at = vertical ? area.bottom - area.height() * (value - min) / (max - min)
                    : area.left + area.width() * (value - min) / (max - min);
            if (drawGridLines) {
                paint.setColor(gridColor);
                paint.setPathEffect(gridDash);
                if (vertical) {
                    canvas.drawLine(area.left, at, area.right, at, paint);
                } else {
                    canvas.drawLine(at, area.top, at, area.bottom, paint);
                }
                paint.setPathEffect(null);
            }
            String label = formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(value);
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            if (vertical) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, area.left - 4, at + paint.getTextSize() / 3, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, at, area.bottom + paint.getTextSize() + 4, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(axisLineColor);
        if (vertical) {
            canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
        } else {
            canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        }
    }
}

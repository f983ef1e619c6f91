// Stand-in for what MPAndroidChart's line data sets share (LineDataSet and RealmLineDataSet set
// these). MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Points joined by a line, with its colour, width, dashes, circles and the fill below it.
 */
public class LineDataSetBase {

    final List<Entry> entries;
    protected int color = Color.rgb(140, 234, 255), circleColor = color, fillColor = color;
    protected Drawable fillDrawable;
    /**
     * These defaults differ from MPAndroidChart, where a line is 2.5 dp wide and its circles have
     * a radius of 8 dp with holes of 4 dp.
     */
    protected float lineWidth = 1f, circleRadius = 4f, circleHoleRadius = 2f;
    protected boolean drawCircles = true, drawCircleHole = true, drawFilled;
    protected DashPathEffect dash;

    protected LineDataSetBase(List<Entry> entries) {
        this.entries = entries;
    }

    /** Draws the set over the area, whose edges stand for the given x and y ranges. */
    public void draw(Canvas canvas, Paint paint, RectF area, float[] range, float density) {
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        float[] xs = new float[entries.size()], ys = new float[entries.size()];
        for (int n = 0; n < entries.size(); n++) {
            xs[n] = area.left + area.width() * (entries.get(n).x - range[0]) / (range[1] - range[0]);
            ys[n] = area.bottom - area.height() * (entries.get(n).y - range[2]) / (range[3] - range[2]);
            if (n == 0) {
                line.moveTo(xs[n], ys[n]);
            } else {
                line.lineTo(xs[n], ys[n]);
            }
        }
        if (drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(xs[xs.length - 1], area.bottom);
            fill.lineTo(xs[0], area.bottom);
            fill.close();
            if (fillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                fillDrawable.setBounds((int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
                fillDrawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth * density);
        paint.setPathEffect(dash);
        canvas.drawPath(line, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        for (int n = 0; drawCircles && n < xs.length; n++) {
            paint.setColor(circleColor);
            canvas.drawCircle(xs[n], ys[n], circleRadius * density, paint);
            if (drawCircleHole) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(xs[n], ys[n], circleHoleRadius * density, paint);
            }
        }
    }
}

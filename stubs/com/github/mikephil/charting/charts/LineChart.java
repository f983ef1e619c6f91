// Stand-in for MPAndroidChart's LineChart. MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * A view that draws its data sets as lines over the x axis and the left y axis, or its no-data
 * text while it has no data.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String noDataText = "No chart data available.";
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in draws no description. */
    public void setDescription(String description) {
    }

    /** The legend; the stand-in draws none. */
    public Legend getLegend() {
        return legend;
    }

    /** The stand-in draws no grid background. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** The stand-in takes no touch gestures. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** The right axis; the stand-in does not draw it. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * density);
        if (data == null || data.getDataSetCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Fixed margins in this stub; MPAndroidChart computes the chart offsets from its axis
        // labels and legend.
        RectF area = new RectF(40 * density, 8 * density, getWidth() - 12 * density, getHeight() - 20 * density);
        float[] bounds = data.bounds();
        float[] range = {xAxis.min(bounds[0]), xAxis.max(bounds[1]), axisLeft.min(bounds[2]), axisLeft.max(bounds[3])};
        xAxis.draw(canvas, paint, area, range[0], range[1], false);
        axisLeft.draw(canvas, paint, area, range[2], range[3], true);
        for (int n = 0; n < data.getDataSetCount(); n++) {
            data.getDataSetByIndex(n).draw(canvas, paint, area, range, density);
        }
    }
}

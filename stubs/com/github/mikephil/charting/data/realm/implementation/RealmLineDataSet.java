// Stand-in for MPAndroidChart-Realm's RealmLineDataSet. Neither it nor MPAndroidChart is served by
// a registry here; it reads the rows of the Realm stand-in.
package com.github.mikephil.charting.data.realm.implementation;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSetBase;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through stored rows: each row is a point of two of its float fields, sorted by x.
 */
public class RealmLineDataSet<T> extends LineDataSetBase {

    public RealmLineDataSet(RealmResults<T> results, String xField, String yField) {
        super(points(results, xField, yField));
    }

    private static <T> List<Entry> points(List<T> results, String xField, String yField) {
        ArrayList<T> rows = new ArrayList<T>(results);
        ArrayList<Entry> points = new ArrayList<Entry>();
        java.util.Collections.sort(rows, (first, second) -> Float.compare(
                (Float) RealmObject.field(first, xField), (Float) RealmObject.field(second, xField)));
        for (T row : rows) {
            points.add(new Entry((Float) RealmObject.field(row, xField), (Float) RealmObject.field(row, yField)));
        }
        return points;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** The stand-in draws no value labels. */
    public void setDrawValues(boolean enabled) {
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}

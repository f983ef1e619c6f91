// Stand-in for MPAndroidChart-Realm's RealmLineDataSet (shrunk name d.a.b.a). Neither it nor
// MPAndroidChart is served by a registry here; it reads the rows of the Realm stand-in.
package com.github.mikephil.charting.d.a.b;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.d.LineDataSetBase;
import com.github.mikephil.charting.d.i;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through stored rows: each row is a point of two of its float fields, sorted by x.
 */
public class a<T> extends LineDataSetBase {

    public a(RealmResults<T> results, String xField, String yField) {
        super(points(results, xField, yField));
    }

    private static <T> List<i> points(List<T> results, String xField, String yField) {
        ArrayList<T> rows = new ArrayList<T>(results);
        ArrayList<i> points = new ArrayList<i>();
        java.util.Collections.sort(rows, (first, second) -> Float.compare(
                (Float) RealmObject.field(first, xField), (Float) RealmObject.field(second, xField)));
        for (T row : rows) {
            points.add(new i((Float) RealmObject.field(row, xField), (Float) RealmObject.field(row, yField)));
        }
        return points;
    }

    /** setColor. */
    public void b(int color) {
        this.color = color;
    }

    /** setDrawCircles. */
    public void c(boolean enabled) {
        drawCircles = enabled;
    }

    /** setLineWidth, in dp. */
    public void b(float width) {
        lineWidth = width;
    }

    /** setDrawValues; the stand-in draws no value labels. */
    public void a(boolean enabled) {
    }

    /** setDrawFilled. */
    public void b(boolean enabled) {
        drawFilled = enabled;
    }

    /** setFillDrawable. */
    public void a(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** setFillColor. */
    public void f(int color) {
        fillColor = color;
    }
}

// Stand-in for MPAndroidChart's LineData. MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/**
 * The data sets a line chart draws.
 */
public class LineData {

    private final ArrayList<LineDataSetBase> sets = new ArrayList<LineDataSetBase>();

    /**
     * A null set is added as it is here, while MPAndroidChart ignores a null set.
     */
    public void addDataSet(LineDataSetBase set) {
        sets.add(set);
    }

    public int getDataSetCount() {
        return sets.size();
    }

    public LineDataSetBase getDataSetByIndex(int index) {
        return sets.get(index);
    }

    /** The smallest and largest x and y of all points: {xMin, xMax, yMin, yMax}. */
    public float[] bounds() {
        float[] bounds = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (LineDataSetBase set : sets) {
            for (Entry entry : set.entries) {
                bounds[0] = Math.min(bounds[0], entry.x);
                bounds[1] = Math.max(bounds[1], entry.x);
                bounds[2] = Math.min(bounds[2], entry.y);
                bounds[3] = Math.max(bounds[3], entry.y);
            }
        }
        return bounds;
    }
}

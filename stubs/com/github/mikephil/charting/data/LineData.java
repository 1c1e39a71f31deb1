// Stand-in for the chart library's LineData (not served here): the data sets of a chart and the bounds
// of their entries, per y axis.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    private double xMin, xMax;
    private final float[] yMin = new float[2], yMax = new float[2];

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** Recomputes the bounds from the entries the data sets hold now. */
    public void notifyDataChanged() {
        xMin = Double.MAX_VALUE;
        xMax = -Double.MAX_VALUE;
        yMin[0] = yMin[1] = Float.MAX_VALUE;
        yMax[0] = yMax[1] = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            int axis = set.getAxisDependency().ordinal();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin[axis] = Math.min(yMin[axis], entry.getY());
                yMax[axis] = Math.max(yMax[axis], entry.getY());
            }
        }
    }

    public double getXMin() {
        return xMin;
    }

    public double getXMax() {
        return xMax;
    }

    /**
     * An axis with no entries keeps Float.MAX_VALUE here, and getYMax keeps -Float.MAX_VALUE,
     * where the library's ChartData falls back to the other axis's bound.
     */
    public float getYMin(YAxis.AxisDependency axis) {
        return yMin[axis.ordinal()];
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return yMax[axis.ordinal()];
    }
}

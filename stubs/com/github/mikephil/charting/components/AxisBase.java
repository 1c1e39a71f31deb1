// Stand-in for the chart library's AxisBase (not served here). The minimum and maximum bound what the
// stand-in chart plots; the style values are only kept.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    private double axisMinimum = Double.NaN, axisMaximum = Double.NaN;
    protected int axisLineColor, labelCount;
    protected float axisLineWidth, granularity;
    protected boolean drawGridLines, forceLabels, granularityEnabled;
    protected ValueFormatter valueFormatter;

    public void setAxisMinimum(double min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(double max) {
        axisMaximum = max;
    }

    /** The minimum set, or NaN: then the data's own minimum is used. */
    public double getAxisMinimum() {
        // NaN until set; the chart library reports a bound computed from the data instead.
        return axisMinimum;
    }

    /** The maximum set, or NaN: then the data's own maximum is used. */
    public double getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setGranularity(float granularity) {
        // Leaves granularityEnabled alone; the chart library's setter also turns it on.
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}

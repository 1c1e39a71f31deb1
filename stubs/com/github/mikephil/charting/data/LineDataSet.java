// Stand-in for the chart library's LineDataSet (not served here): a labelled list of entries and its
// style. The stand-in chart draws it as a plain line in its colour; the other style values are only kept.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> values;
    private final String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int color, fillColor, fillAlpha, highLightColor;
    private float lineWidth, highlightLineWidth;
    private boolean highlightEnabled = true, drawCircles, drawCircleHole, drawValues, drawFilled, drawHorizontalHighlightIndicator;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    /**
     * Scans every entry, ignores closestToY and keeps the first of equally close entries; the
     * library's DataSet binary-searches entries sorted by x and uses closestToY to choose among
     * entries at the same x.
     */
    @Override
    public Entry getEntryForXValue(double xValue, float closestToY) {
        Entry closest = null;
        for (Entry entry : values) {
            if (closest == null || Math.abs(entry.getX() - xValue) < Math.abs(closest.getX() - xValue)) {
                closest = entry;
            }
        }
        return closest;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    /**
     * Stored as given, where the library clamps the width to 0–10 and converts it from dp to
     * pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }
}

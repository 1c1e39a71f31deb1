// Stand-in for the chart library's LineChart (not served here), a plain renderer: it draws its no-data
// text, or each data set as a plain line in its colour (no fills, grid, labels or animation), and turns
// a tap into a selection of the closest entry. Style setters only keep their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final ComponentBase description = new ComponentBase(), legend = new ComponentBase();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    /**
     * Starts empty; the chart library's default is "No chart data available."
     */
    private String noDataText = "";
    private OnChartValueSelectedListener listener;
    private Entry selected;
    private boolean touchEnabled = true, drawGridBackground, scaleXEnabled, scaleYEnabled, doubleTapToZoomEnabled;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        setData(null);
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    /**
     * A tap selects the entry closest to its x among the data sets whose highlighting is on; a tap on
     * the selected entry again, or without data, selects nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            // Without data this still tells the listener that nothing is selected and returns
            // true; the chart library ignores touches while it has no data and returns false.
            Entry tapped = data == null ? null : closestEntry(xMin() + event.getX() / getWidth() * (xMax() - xMin()));
            if (tapped == null || tapped == selected) {
                selected = null;
                listener.onNothingSelected();
            } else {
                selected = tapped;
                listener.onValueSelected(tapped, new Highlight(xPx(tapped)));
            }
        }
        return true;
    }

    private Entry closestEntry(double x) {
        Entry closest = null;
        for (ILineDataSet set : data.getDataSets()) {
            Entry entry = set.isHighlightEnabled() ? set.getEntryForXValue(x, 0) : null;
            // Ranks entries by x distance only; the chart library also weighs the tap's y in
            // pixels and a maximum highlight distance.
            if (entry != null && (closest == null || Math.abs(entry.getX() - x) < Math.abs(closest.getX() - x))) {
                closest = entry;
            }
        }
        return closest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            YAxis.AxisDependency dependency = set.getAxisDependency();
            AxisBase yAxis = dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            double yMin = bound(yAxis.getAxisMinimum(), data.getYMin(dependency));
            double ySpan = bound(yAxis.getAxisMaximum(), data.getYMax(dependency)) - yMin;
            linePaint.setColor(set.getColor());
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry from = set.getEntryForIndex(i - 1), to = set.getEntryForIndex(i);
                canvas.drawLine(xPx(from), yPx(from, yMin, ySpan), xPx(to), yPx(to, yMin, ySpan), linePaint);
            }
        }
    }

    private float xPx(Entry entry) {
        return (float) ((entry.getX() - xMin()) / (xMax() - xMin()) * getWidth());
    }

    private float yPx(Entry entry, double yMin, double ySpan) {
        return (float) (getHeight() - (entry.getY() - yMin) / (ySpan == 0 ? 1 : ySpan) * getHeight());
    }

    private double xMin() {
        return bound(xAxis.getAxisMinimum(), data.getXMin());
    }

    private double xMax() {
        return bound(xAxis.getAxisMaximum(), data.getXMax());
    }

    private static double bound(double axisValue, double dataValue) {
        return Double.isNaN(axisValue) ? dataValue : axisValue;
    }
}

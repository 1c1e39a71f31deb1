// Stand-in for the chart library's ILineDataSet (not served here): what the chart reads of a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The entry whose x is closest to xValue, or null without entries. */
    Entry getEntryForXValue(double xValue, float closestToY);

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    boolean isHighlightEnabled();
}

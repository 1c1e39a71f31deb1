// Stand-in for the chart library's YAxis (not served here): a data set is plotted against the left or
// the right one.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
}

// Stand-in for the chart library's Entry (not served here): a point and the value it carries. x is kept
// as a double so that epoch seconds stay exact.
package com.github.mikephil.charting.data;

public class Entry {
    private final double x;
    private final float y;
    private final Object data;

    public Entry(double x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public double getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}

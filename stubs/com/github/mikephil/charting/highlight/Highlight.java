// Stand-in for the chart library's Highlight (not served here): where a selected entry sits on screen.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float xPx;

    public Highlight(float xPx) {
        this.xPx = xPx;
    }

    public float getXPx() {
        return xPx;
    }
}

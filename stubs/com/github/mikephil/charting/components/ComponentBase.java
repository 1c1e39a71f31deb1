// Stand-in for the chart library's ComponentBase (not served here): the style values of a chart part.
// The stand-in chart draws no labels, so these are only kept.
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean enabled = true;
    protected int textColor;
    protected float textSize;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        // Kept raw; the chart library clamps it to 6-24 dp, then converts it to pixels.
        textSize = size;
    }
}

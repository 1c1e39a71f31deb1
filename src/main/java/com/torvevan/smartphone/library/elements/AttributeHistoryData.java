/*
 * One immutable sample, built by JSONObjectBuilder from a two-element JSON array.
 */
package com.torvevan.smartphone.library.elements;

/** One sample of an attribute history: its time in epoch seconds and its value. */
public class AttributeHistoryData {
    private final long time;
    /**
     * Narrowed to float from the JSON number when the sample is parsed.
     */
    private final float value;

    public AttributeHistoryData(long time, float value) {
        this.time = time;
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public float getValue() {
        return value;
    }
}

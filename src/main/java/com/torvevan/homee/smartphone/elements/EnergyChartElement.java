/*
 * A mutable record for one point of the energy chart, filled field by field through its setters as
 * each attribute's history is read. It holds no logic, checks or derived values, and nothing here
 * resets a value to the unset marker.
 */
package com.torvevan.homee.smartphone.elements;

/**
 * The values of all energy attributes at one timestamp (epoch seconds). A value that no history has
 * set holds Float.MAX_VALUE.
 */
public class EnergyChartElement {
    /**
     * No constructor sets it, so it stays 0 until setTimestamp runs.
     */
    private long timestamp;
    /**
     * Readers must test for Float.MAX_VALUE before adding or drawing: in float arithmetic
     * Float.MAX_VALUE + 800 still gives Float.MAX_VALUE, so a summed stack would look like a huge
     * real value rather than a missing one.
     */
    private float powerPVValue = Float.MAX_VALUE, powerLoadValue = Float.MAX_VALUE;
    private float powerInputGridValue = Float.MAX_VALUE, powerOutputGridValue = Float.MAX_VALUE;
    private float powerInputBatteryValue = Float.MAX_VALUE, powerOutputBatteryValue = Float.MAX_VALUE;
    private float powerBatteryLevel = Float.MAX_VALUE;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getPowerPVValue() {
        return powerPVValue;
    }

    public void setPowerPVValue(float value) {
        powerPVValue = value;
    }

    public float getPowerLoadValue() {
        return powerLoadValue;
    }

    public void setPowerLoadValue(float value) {
        powerLoadValue = value;
    }

    public float getPowerInputGridValue() {
        return powerInputGridValue;
    }

    public void setPowerInputGridValue(float value) {
        powerInputGridValue = value;
    }

    public float getPowerOutputGridValue() {
        return powerOutputGridValue;
    }

    public void setPowerOutputGridValue(float value) {
        powerOutputGridValue = value;
    }

    public float getPowerInputBatteryValue() {
        return powerInputBatteryValue;
    }

    public void setPowerInputBatteryValue(float value) {
        powerInputBatteryValue = value;
    }

    public float getPowerOutputBatteryValue() {
        return powerOutputBatteryValue;
    }

    public void setPowerOutputBatteryValue(float value) {
        powerOutputBatteryValue = value;
    }

    public float getPowerBatteryLevel() {
        return powerBatteryLevel;
    }

    public void setPowerBatteryLevel(float value) {
        powerBatteryLevel = value;
    }
}

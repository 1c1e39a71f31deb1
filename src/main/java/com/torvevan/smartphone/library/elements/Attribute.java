/*
 * Immutable value of one node attribute as parsed from the hub. Other code picks attributes by
 * attributeType and ties histories to them by nodeID plus attributeID.
 */
package com.torvevan.smartphone.library.elements;

/**
 * One value of a node. The type is the hub's code for what it measures (264 grid output, 265 grid
 * input, 266 PV, 267 load, 268 battery output, 269 battery input, 273 battery level); the unit comes
 * percent-encoded.
 */
public class Attribute {
    private final int attributeID, nodeID, attributeType;
    /**
     * The value at parse time; it changes only when a new 'all' answer replaces the node list.
     */
    private final float currentValue;
    /**
     * Still percent-encoded; decode it with Functions.decodeUTF before showing it.
     */
    private final String unit;

    public Attribute(int attributeID, int nodeID, int attributeType, float currentValue, String unit) {
        this.attributeID = attributeID;
        this.nodeID = nodeID;
        this.attributeType = attributeType;
        this.currentValue = currentValue;
        this.unit = unit;
    }

    public int getAttributeID() {
        return attributeID;
    }

    public int getNodeID() {
        return nodeID;
    }

    public int getAttributeType() {
        return attributeType;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public String getUnit() {
        return unit;
    }
}

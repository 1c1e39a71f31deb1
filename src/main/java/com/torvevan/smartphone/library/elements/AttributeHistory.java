/*
 * Immutable result of one history answer. APILocalData treats nodeID, attributeID, from and till
 * together as its identity and replaces a stored history that has equal values.
 */
package com.torvevan.smartphone.library.elements;

import java.util.List;

/** The samples of one attribute from from to till, both epoch seconds. */
public class AttributeHistory {
    private final int nodeID, attributeID;
    private final long from, till;
    /**
     * Kept as given, in the hub's order; an empty list is allowed.
     */
    private final List<AttributeHistoryData> historyData;

    public AttributeHistory(int nodeID, int attributeID, long from, long till, List<AttributeHistoryData> historyData) {
        this.nodeID = nodeID;
        this.attributeID = attributeID;
        this.from = from;
        this.till = till;
        this.historyData = historyData;
    }

    public int getNodeID() {
        return nodeID;
    }

    public int getAttributeID() {
        return attributeID;
    }

    public long getFrom() {
        return from;
    }

    public long getTill() {
        return till;
    }

    public List<AttributeHistoryData> getHistoryData() {
        return historyData;
    }
}

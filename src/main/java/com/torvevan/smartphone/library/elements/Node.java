/*
 * Immutable pairing of a node ID with its attributes, as parsed from the 'all' answer.
 */
package com.torvevan.smartphone.library.elements;

import java.util.List;

/** A device on the hub, with its attributes. */
public class Node {
    private final int nodeID;
    /**
     * Searched in list order by Functions.getSpecialAttribute, which throws if the list is null.
     */
    private final List<Attribute> attributes;

    public Node(int nodeID, List<Attribute> attributes) {
        this.nodeID = nodeID;
        this.attributes = attributes;
    }

    public int getNodeID() {
        return nodeID;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }
}

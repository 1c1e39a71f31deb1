/*
 * Keeps the latest nodes and settings and every history the hub has answered, in one instance per
 * application. APICoreCommunication writes into it on the main thread before broadcasting, and
 * screens read from it afterwards. Each 'all' answer replaces the nodes and settings whole, while
 * histories accumulate.
 */
package com.torvevan.smartphone.library.api;

import android.content.Context;

import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.AttributeHistory;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.elements.Settings;

import java.util.ArrayList;
import java.util.List;

/** The app's local store of what the hub sent: its nodes, its settings and attribute histories. */
public class APILocalData {
    private static APILocalData reference;
    private final Context context;
    private List<Node> nodes;
    private Settings homeeSettings;
    /**
     * Never trimmed; it grows by one entry for each new attribute and time window.
     */
    private final List<AttributeHistory> attributeHistorys = new ArrayList<>();

    private APILocalData(Context context) {
        this.context = context;
    }

    /** The one store of the app that context belongs to. */
    public static synchronized APILocalData getAPILocalDataReference(Context context) {
        // A different application context gets a fresh, empty store.
        if (reference == null || reference.context != context.getApplicationContext()) {
            reference = new APILocalData(context.getApplicationContext());
        }
        return reference;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public Settings getHomeeSettings() {
        return homeeSettings;
    }

    public void setHomeeSettings(Settings settings) {
        homeeSettings = settings;
    }

    /** The stored histories of that attribute; none for null. */
    public List<AttributeHistory> getAttributeHistorysForOneAttribute(Attribute attribute) {
        // Builds a new list on each call, in arrival order, matching on node and attribute ID
        // rather than on the attribute object.
        List<AttributeHistory> histories = new ArrayList<>();
        for (AttributeHistory history : attributeHistorys) {
            if (attribute != null && history.getNodeID() == attribute.getNodeID() && history.getAttributeID() == attribute.getAttributeID()) {
                histories.add(history);
            }
        }
        return histories;
    }

    /** Stores a history in place of a stored one of the same attribute, from and till. */
    public void addAttributeHistory(AttributeHistory history) {
        for (int i = 0; i < attributeHistorys.size(); i++) {
            AttributeHistory stored = attributeHistorys.get(i);
            // All four values must match: the same attribute with a from one hour later is added
            // as a second entry, not a replacement.
            if (stored.getNodeID() == history.getNodeID() && stored.getAttributeID() == history.getAttributeID() && stored.getFrom() == history.getFrom() && stored.getTill() == history.getTill()) {
                attributeHistorys.set(i, history);
                return;
            }
        }
        attributeHistorys.add(history);
    }
}

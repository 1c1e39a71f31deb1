/*
 * Turns the hub's JSON into element objects: createNodes and createSettings read the parts of an
 * 'all' answer, and createAttributeHistory reads a whole history message. Every field is read with
 * a getX call, so a missing key or a wrong type throws JSONException before anything is returned,
 * and no partial node list or history comes out.
 */
package com.torvevan.smartphone.library.json;

import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.AttributeHistory;
import com.torvevan.smartphone.library.elements.AttributeHistoryData;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.elements.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Builds the elements from the hub's JSON messages. */
public class JSONObjectBuilder {
    /** The history of an "attribute_history" message; each sample is [time, value]. */
    public AttributeHistory createAttributeHistory(String json) throws JSONException {
        JSONObject history = new JSONObject(json).getJSONObject("attribute_history");
        JSONArray samples = history.getJSONArray("history");
        List<AttributeHistoryData> historyData = new ArrayList<>();
        for (int i = 0; i < samples.length(); i++) {
            JSONArray sample = samples.getJSONArray(i);
            // The value passes through float, which holds whole numbers exactly only up to
            // 16777216: a reading of 16777217 comes back as 16777216.
            historyData.add(new AttributeHistoryData(sample.getLong(0), (float) sample.getDouble(1)));
        }
        return new AttributeHistory(history.getInt("node_id"), history.getInt("attribute_id"), history.getLong("from"), history.getLong("till"), historyData);
    }

    public List<Node> createNodes(JSONArray json) throws JSONException {
        List<Node> nodes = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject node = json.getJSONObject(i);
            JSONArray attributesJson = node.getJSONArray("attributes");
            List<Attribute> attributes = new ArrayList<>();
            for (int j = 0; j < attributesJson.length(); j++) {
                JSONObject attribute = attributesJson.getJSONObject(j);
                // Each attribute's nodeID comes from its own node_id field, not from the enclosing
                // node's id.
                attributes.add(new Attribute(attribute.getInt("id"), attribute.getInt("node_id"), attribute.getInt("type"), (float) attribute.getDouble("current_value"), attribute.getString("unit")));
            }
            nodes.add(new Node(node.getInt("id"), attributes));
        }
        return nodes;
    }

    public Settings createSettings(JSONObject json) throws JSONException {
        // The zone text is stored undecoded; readers decode it.
        return new Settings(json.getString("time_zone"));
    }
}

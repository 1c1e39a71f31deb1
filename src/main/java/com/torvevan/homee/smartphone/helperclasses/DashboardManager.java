/*
 * Finds the energy manager among the hub's nodes by the attributes it carries rather than by any
 * ID.
 */
package com.torvevan.homee.smartphone.helperclasses;

import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.helperclasses.Functions;

import java.util.List;

public class DashboardManager {
    /** The node that holds the energy manager's load (267) and PV (266) attributes, or null. */
    public static Node getEnergyManagerNode(List<Node> nodes) {
        // The first node in list order that has both attributes wins; a null list throws.
        for (Node node : nodes) {
            if (Functions.getSpecialAttribute(node, 267) != null && Functions.getSpecialAttribute(node, 266) != null) {
                return node;
            }
        }
        return null;
    }
}

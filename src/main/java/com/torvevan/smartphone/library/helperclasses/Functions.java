/*
 * Static helpers shared by the app: attribute lookup by type, percent-decoding of text from the
 * hub, and decimal rounding.
 */
package com.torvevan.smartphone.library.helperclasses;

import android.net.Uri;

import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Node;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Functions {
    /** The node's first attribute of that type, or null. */
    public static Attribute getSpecialAttribute(Node node, int attributeType) {
        // Only the first match in list order is returned; later attributes of the same type are
        // never seen.
        for (Attribute attribute : node.getAttributes()) {
            if (attribute.getAttributeType() == attributeType) {
                return attribute;
            }
        }
        return null;
    }

    /** Decodes a percent-encoded string from the hub, such as "%25" to "%". */
    public static String decodeUTF(String text) {
        return Uri.decode(text);
    }

    /** value rounded half up to that many decimal places. */
    public static double round(double value, int places) {
        // BigDecimal.valueOf works from the double's shortest decimal text, so round(2.675, 2)
        // gives 2.68, and HALF_UP rounds -2.5 to -3.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}

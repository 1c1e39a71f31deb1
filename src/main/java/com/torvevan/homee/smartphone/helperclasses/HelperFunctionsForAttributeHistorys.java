/*
 * Ties the chart's intervals to calendar days. One method maps a from/till span back to an
 * interval, another builds the history request for an interval in the hub's zone, and a third
 * remembers the chosen interval for each attribute in shared preferences.
 */
package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;

import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.helperclasses.Functions;

import java.util.Calendar;
import java.util.TimeZone;

public class HelperFunctionsForAttributeHistorys {
    /** The shared preferences that keep the interval chosen for each node's attribute. */
    public static final String ATTRIBUTE_HISTORY_SHARED_PREF = "attribute_history_intervals";
    /** The calendar days that a chart interval spans: 1 a day, 2 a week, 3 a month. */
    private static final int[] INTERVAL_DAYS = {0, 1, 7, 31};

    /**
     * The chart interval whose span from till reaches, counted in whole days so that a day with a
     * daylight-saving change (23 or 25 hours) is still a day; 0 for any other span.
     */
    public static int getChartTimeInterval(long from, long till) {
        // A day with a clock change measures 82800 or 90000 seconds, that is 0.96 or 1.04 days,
        // and both round to 1; a week rounds to 7 and maps to interval 2.
        long days = Math.round((till - from) / 86400.0);
        for (int interval = 1; interval < INTERVAL_DAYS.length; interval++) {
            if (INTERVAL_DAYS[interval] == days) {
                return interval;
            }
        }
        return 0;
    }

    /** Asks the hub for the attribute's history from from over the interval's days in the hub's time zone. */
    public static void requestHistoryDataWithStartTime(Attribute attribute, int interval, long from, Context context) {
        if (attribute == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(Functions.decodeUTF(APILocalData.getAPILocalDataReference(context).getHomeeSettings().getTimeZone())));
        calendar.setTimeInMillis(from * 1000);
        // Adding calendar days in the hub's zone keeps local midnight: from one midnight, one day
        // lands on the next midnight even when that is 23 or 25 hours later. Interval 0 adds
        // nothing, and an index past 3 throws.
        calendar.add(Calendar.DAY_OF_YEAR, INTERVAL_DAYS[interval]);
        long till = calendar.getTimeInMillis() / 1000;
        APICoreCommunication.getAPIReference(context).sendMessage("GET:nodes/" + attribute.getNodeID() + "/attributes/" + attribute.getAttributeID() + "/history?from=" + from + "&till=" + till);
    }

    /** Keeps the interval chosen for the node's attribute, in place of an earlier one. */
    public static void addOrUpdateKeyValueObjectToAttributeHistorySharedPref(Node node, Attribute attribute, int interval, Context context) {
        if (attribute == null) {
            return;
        }
        // The key is nodeID/attributeID, so a second call for the same attribute overwrites the
        // first; apply writes to disk in the background.
        context.getSharedPreferences(ATTRIBUTE_HISTORY_SHARED_PREF, Context.MODE_PRIVATE).edit().putInt(node.getNodeID() + "/" + attribute.getAttributeID(), interval).apply();
    }
}

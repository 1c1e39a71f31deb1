/*
 * Holds the production or consumption choice in a static field shared by the whole process, and
 * formats chart x values as clock times in the hub's zone, read from the local store.
 */
package com.torvevan.homee.smartphone.fragments.EnergyManagement;

import android.content.Context;

import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.helperclasses.Functions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The energy history's view choice, production or consumption, and its time labels. */
public class History {
    private static boolean production = true;

    public static boolean getProductionBoolean() {
        return production;
    }

    public static void setProductionBoolean(boolean isProduction) {
        production = isProduction;
    }

    /** x, epoch seconds, as HH:mm in the hub's time zone. */
    public static String getSelectedTime(double x, Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Needs the stored settings, so it throws before the hub's 'all' answer arrives; the zone
        // ID is percent-decoded first, such as Asia%2FKarachi to Asia/Karachi.
        sdf.setTimeZone(TimeZone.getTimeZone(Functions.decodeUTF(APILocalData.getAPILocalDataReference(context).getHomeeSettings().getTimeZone())));
        return sdf.format(new Date((long) x * 1000));
    }
}

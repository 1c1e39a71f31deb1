/*
 * Formats chart x values, which are epoch seconds, as HH:mm axis labels with one reused formatter.
 */
package com.torvevan.homee.smartphone.fragments.EnergyManagement;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** X axis labels: epoch seconds as HH:mm. */
public class MyValueFormatter extends ValueFormatter {
    /**
     * No zone is set on this formatter, so labels use the device's default zone.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

    @Override
    public String getFormattedValue(double value) {
        return sdf.format(new Date((long) value * 1000));
    }
}

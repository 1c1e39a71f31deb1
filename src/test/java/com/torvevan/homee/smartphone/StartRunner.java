/*
 * Connects the app to the hub set in its preferences and polls APILocalData until the hub's
 * settings arrive. It then works out the start of the chosen day in the hub's zone and opens the
 * screen through HistoryScreen.open. Each recognised step acts on that one launched activity
 * through HistoryScreen, and print writes out what its views show.
 */
package com.torvevan.homee.smartphone;

import static org.robolectric.Shadows.shadowOf;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.helperclasses.Functions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * Not a test: the README's start. Robolectric is the app's host here, and this runner does the host's
 * part. It points the app at the hub (-Dhub, default ws://localhost:7681), learns the hub's time zone,
 * launches StartActivity for the day -Dday (yyyy-MM-dd, default today) in the view -Dview (production
 * or consumption), then does the -Dsteps given (back, next, tap=HH:mm, close; comma-separated) and
 * prints what the screen shows after each.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    @Test
    public void start() {
        String hub = System.getProperty("hub", "ws://localhost:7681");
        HistoryScreen.pointAtHub(hub);
        APILocalData localData = APILocalData.getAPILocalDataReference(RuntimeEnvironment.getApplication());
        APICoreCommunication.getAPIReference(RuntimeEnvironment.getApplication()).connect();
        HistoryScreen.waitFor(() -> localData.getHomeeSettings() != null, false);
        // waitFor gives up silently after about ten seconds, so null here means no settings
        // arrived in that time.
        if (localData.getHomeeSettings() == null) {
            throw new IllegalStateException("No answer from the hub at " + hub + ": start it as the README says");
        }
        // ZoneId.of throws DateTimeException if the decoded setting is not a valid zone ID.
        ZoneId zone = ZoneId.of(Functions.decodeUTF(localData.getHomeeSettings().getTimeZone()));
        String day = System.getProperty("day", "");
        // Both branches use the hub's zone: -Dday=2026-03-29 in Europe/Berlin gives
        // 2026-03-29T00:00+01:00. Without -Dday, today is taken in that zone, which near midnight
        // can differ from the machine's own date.
        long from = (day.isEmpty() ? LocalDate.now(zone) : LocalDate.parse(day)).atStartOfDay(zone).toEpochSecond();
        HistoryScreen screen = HistoryScreen.open(from, System.getProperty("view", "production"));
        print(screen, "start");
        // Without -Dsteps the split gives one empty step, which the last branch skips, so only
        // "start" prints; steps are not trimmed, so "back, next" drops " next".
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.equals("back")) {
                // A disabled button takes no click, yet the step still prints the unchanged
                // screen.
                screen.click(R.id.energymanagement_history_button_back_layout);
            } else if (step.equals("next")) {
                screen.click(R.id.energymanagement_history_button_next_layout);
            } else if (step.startsWith("tap=")) {
                // tap=12:30 adds 45000 elapsed seconds to the axis minimum; if that minimum is the
                // 2026-03-29 Berlin midnight, the 23-hour day puts the tap at 13:30 wall time.
                screen.tap((long) screen.chart().getXAxis().getAxisMinimum() + LocalTime.parse(step.substring(4)).toSecondOfDay());
            } else if (step.equals("close")) {
                // Runs the close item as a menu tap would; later steps still act on this same
                // activity.
                shadowOf(screen.activity).getOptionsMenu().performIdentifierAction(R.id.actionbar_fullscreen_close_button, 0);
                System.out.println("[close] activity finishing: " + screen.activity.isFinishing());
                continue;
            } else {
                continue;
            }
            print(screen, step);
        }
    }

    static void print(HistoryScreen screen, String step) {
        StringBuilder chart = new StringBuilder();
        // Without data the no-data text is printed, otherwise each set's label and entry count in
        // data-set order.
        if (screen.chart().getData() == null) {
            chart.append("no data: ").append(screen.chart().getNoDataText());
        } else {
            for (ILineDataSet set : screen.chart().getData().getDataSets()) {
                chart.append("set ").append(set.getLabel()).append(": ").append(set.getEntryCount()).append(" points  ");
            }
        }
        System.out.println("[" + step + "] " + screen.text(R.id.energymanagement_history_day_overview)
                + "\n  back enabled: " + screen.enabled(R.id.energymanagement_history_button_back_layout)
                + ", next enabled: " + screen.enabled(R.id.energymanagement_history_button_next_layout)
                + ", battery rows shown: " + screen.shown(R.id.fragment_energy_management_history_saved_energy_layout)
                + "\n  grid: " + screen.text(R.id.fragment_energy_management_history_input_grid_text) + " " + screen.text(R.id.fragment_energy_management_history_input_grid_text_value)
                + "\n  battery: " + screen.text(R.id.fragment_energy_management_history_battery_input_text) + " " + screen.text(R.id.fragment_energy_management_history_battery_input_text_value)
                + "\n  time: " + screen.text(R.id.energymanagement_history_chart_view_text_label)
                + ", consumption: " + screen.text(R.id.fragment_energy_management_history_consumption_text_value)
                + ", direct consumption: " + screen.text(R.id.fragment_energy_management_history_direct_consum_text_value)
                + ", PV: " + screen.text(R.id.fragment_energy_management_history_pv_production_text_value)
                + ", battery level: " + screen.text(R.id.fragment_energy_management_history_batterylevel_text_value)
                + "\n  chart: " + chart);
    }
}

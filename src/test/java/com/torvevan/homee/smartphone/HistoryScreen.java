/*
 * Wraps one Robolectric-built StartActivity so that tests and StartRunner can drive its history
 * chart. Static methods start HubStandIn, store its address in the app's hub setting and launch
 * the activity. Instance methods then click, tap and read views on that activity. click and open
 * end in waitUntilDrawn, which pumps the main looper and sleeps in real time until the chart
 * counts as drawn.
 */
package com.torvevan.homee.smartphone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.torvevan.smartphone.library.api.APICoreCommunication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import hubstandin.HubStandIn;

/** Does the host's part for the tests and the README's start: the hub stand-in, the launch, taps and reading the screen. */
class HistoryScreen {
    static final ZoneId HUB_ZONE = ZoneId.of("Europe/Berlin");
    final StartActivity activity;

    HistoryScreen(StartActivity activity) {
        this.activity = activity;
    }

    /** Starts the hub stand-in on a free port and points the app's hub setting at it. */
    static HubStandIn startHub(String nodesFile) throws Exception {
        // Port 0 asks for a free port, so the address is written only once the poll below sees
        // getPort() leave 0.
        HubStandIn hub = new HubStandIn(0, nodesFile, "stubs/hubstandin/profile.csv");
        hub.start();
        waitFor(() -> hub.getPort() != 0, false);
        pointAtHub("ws://localhost:" + hub.getPort());
        return hub;
    }

    static void pointAtHub(String address) {
        // commit writes synchronously, so the address is stored when this returns; mode 0 is
        // MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences(APICoreCommunication.SETTINGS, 0).edit()
                .putString(APICoreCommunication.SETTING_HUB_ADDRESS, address).commit();
    }

    /** Midnight of the day in the hub's time zone, in epoch seconds. */
    static long midnight(LocalDate day) {
        // Berlin days vary: 2026-03-29 runs 82800 s and 2026-10-25 runs 90000 s from midnight to
        // midnight, so step days with LocalDate rather than by adding 86400.
        return day.atStartOfDay(HUB_ZONE).toEpochSecond();
    }

    /** Launches StartActivity as the launcher would. */
    static HistoryScreen launch(long from, String view) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("from", from).putExtra("view", view);
        return new HistoryScreen(Robolectric.buildActivity(StartActivity.class, intent).setup().get());
    }

    /** Launches StartActivity and waits until its chart is drawn. */
    static HistoryScreen open(long from, String view) {
        HistoryScreen screen = launch(from, view);
        screen.waitUntilDrawn();
        return screen;
    }

    /** Runs the main looper, advancing its clock with the real one when advanceClock, until done or ten seconds pass. */
    static void waitFor(BooleanSupplier done, boolean advanceClock) {
        // 200 rounds of about 50 ms make the ten seconds; on timeout this returns without error,
        // so callers that need the condition must test it again.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            if (advanceClock) {
                // idleFor also moves the looper clock 50 ms, so delayed posts come due; idle runs
                // only what is due now.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the chart shows data or a text other than "...". */
    void waitUntilDrawn() {
        // Only the no-data text "..." means not yet drawn; any other text, even an empty one, or
        // any data ends the wait.
        waitFor(() -> chart() != null && (chart().getData() != null || !chart().getNoDataText().equals("...")), true);
    }

    LineChart chart() {
        return activity.findViewById(R.id.chart1);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the view as a user would: a disabled view takes no click. */
    void click(int id) {
        if (enabled(id)) {
            activity.findViewById(id).performClick();
            waitUntilDrawn();
        }
    }

    /** Taps the chart where the sample at epochSecond is plotted. */
    void tap(long epochSecond) {
        LineChart chart = chart();
        // Inverts the chart's x mapping: axis bounds 0 and 86400 with a width of 1000 px put
        // second 43200 at x 500; unset bounds read as NaN in LineChart, and x is then NaN.
        float x = (float) ((epochSecond - chart.getXAxis().getAxisMinimum()) / (chart.getXAxis().getAxisMaximum() - chart.getXAxis().getAxisMinimum()) * chart.getWidth());
        // Only the up event selects, and LineChart picks by x alone, so the y of 10 px is
        // arbitrary; unlike click, nothing waits afterwards.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** The data set with that label, which names what it plots (see HistoryFullScreen.prepareDataSets). */
    ILineDataSet dataSet(String label) {
        for (ILineDataSet set : chart().getData().getDataSets()) {
            if (set.getLabel().equals(label)) {
                return set;
            }
        }
        return null;
    }
}

/*
 * Drives the full-screen energy history end to end under Robolectric. Each test starts a fresh
 * HubStandIn with a node file and opens the screen for a day in a given view. It then checks the
 * chart's data sets, readouts, labels and buttons, and what APILocalData and the interval
 * preferences hold afterwards. The stacking tests read two numbers per point through assertEntry:
 * the drawn height and the value carried with it, which differ wherever one band sits on another.
 */
package com.torvevan.homee.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.torvevan.homee.smartphone.fragments.EnergyManagement.HistoryFullScreen;
import com.torvevan.homee.smartphone.helperclasses.DashboardManager;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctionsForAttributeHistorys;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.AttributeHistory;
import com.torvevan.smartphone.library.elements.AttributeHistoryData;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.elements.Settings;
import com.torvevan.smartphone.library.helperclasses.Defines;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** What the full-screen energy history does, started as the launcher starts it, against the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFullScreenTest {
    /**
     * Counted in HistoryScreen.HUB_ZONE, so every day below is counted in that zone and not in the
     * JVM's default zone.
     */
    static final LocalDate TODAY = LocalDate.now(HistoryScreen.HUB_ZONE);
    static final long YESTERDAY = HistoryScreen.midnight(TODAY.minusDays(1));
    static final long HOUR = 3600;
    HubStandIn hub;

    @Before
    public void startHub() throws Exception {
        // Nothing here clears APILocalData. Each test gets a fresh store because
        // getAPILocalDataReference replaces its instance when the application context changes.
        hub = HistoryScreen.startHub("stubs/hubstandin/nodes.json");
    }

    @After
    public void stopHub() throws Exception {
        hub.stop();
    }

    static List<Attribute> energyManagerAttributes() {
        // Throws if no energy manager node is stored yet, so it may run only after the 'all'
        // answer.
        Node node = DashboardManager.getEnergyManagerNode(APILocalData.getAPILocalDataReference(RuntimeEnvironment.getApplication()).getNodes());
        return node.getAttributes();
    }

    static int storedHistories(Attribute attribute) {
        return APILocalData.getAPILocalDataReference(RuntimeEnvironment.getApplication()).getAttributeHistorysForOneAttribute(attribute).size();
    }

    static void assertEntry(ILineDataSet set, long time, float y, float data) {
        // y is the drawn height and data the value carried with it; both must match exactly.
        assertEquals(y, set.getEntryForXValue(time, 0).getY(), 0);
        assertEquals(data, (Float) set.getEntryForXValue(time, 0).getData(), 0);
    }

    @Test
    public void startShowsTheDayWithBatteryRowsAndCloseButton() {
        // A null view opens production, because StartActivity switches to consumption only on that
        // exact text.
        HistoryScreen screen = HistoryScreen.open(YESTERDAY, null);
        assertEquals(DateTimeFormatter.ofPattern("EEEE, dd.MM.yyyy").format(TODAY.minusDays(1)), screen.text(R.id.energymanagement_history_day_overview));
        assertEquals("Energy fed into the grid", screen.text(R.id.fragment_energy_management_history_input_grid_text));
        assertEquals("Energy saved in the battery", screen.text(R.id.fragment_energy_management_history_battery_input_text));
        assertTrue(screen.shown(R.id.fragment_energy_management_history_battery_level_layout));
        assertTrue(screen.shown(R.id.fragment_energy_management_history_saved_energy_layout));
        // Yesterday lies before today, so next is enabled.
        assertTrue(screen.enabled(R.id.energymanagement_history_button_next_layout));
        assertEquals(R.drawable.next, shadowOf(screen.activity.findViewById(R.id.energymanagement_history_button_next).getBackground()).getCreatedFromResId());
        assertEquals("Close", shadowOf(screen.activity).getOptionsMenu().findItem(R.id.actionbar_fullscreen_close_button).getTitle());
    }

    @Test
    public void dayTextKeepsMidnightInAZoneAheadOfBerlin() {
        APILocalData.getAPILocalDataReference(RuntimeEnvironment.getApplication()).setHomeeSettings(new Settings("Asia%2FKarachi"));
        LocalDate day = LocalDate.of(2026, 12, 14);
        // Midnight in Karachi is still the previous evening in zones behind it, so formatting in
        // such a zone would show the day before.
        assertEquals(DateTimeFormatter.ofPattern("EEEE, dd.MM.yyyy").format(day),
                HistoryFullScreen.getDayOfWeek(day.atStartOfDay(ZoneId.of("Asia/Karachi")).toEpochSecond(), RuntimeEnvironment.getApplication()));
    }

    @Test
    public void historiesFromTheHubAreStoredThenDrawn() {
        HistoryScreen screen = HistoryScreen.open(YESTERDAY, null);
        for (Attribute attribute : energyManagerAttributes()) {
            assertEquals(1, storedHistories(attribute));
            // Interval 1 is one day, saved under the nodeID/attributeID key.
            assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences(HelperFunctionsForAttributeHistorys.ATTRIBUTE_HISTORY_SHARED_PREF, 0)
                    .getInt(attribute.getNodeID() + "/" + attribute.getAttributeID(), 0));
        }
        // Six sets with a battery present; the battery-less test below expects four.
        assertEquals(6, screen.chart().getData().getDataSets().size());
        // 25 hourly samples from midnight to midnight, less the first and the last
        for (ILineDataSet set : screen.chart().getData().getDataSets()) {
            assertEquals(23, set.getEntryCount());
        }
    }

    @Test
    public void storedHistoriesAreDrawnWithoutAskingTheHub() throws Exception {
        // The first open fills the store, which the whole app shares; the second launch must draw
        // from it with the hub already stopped.
        HistoryScreen.open(YESTERDAY, null).activity.finish();
        hub.stop();
        HistoryScreen screen = HistoryScreen.launch(YESTERDAY, null);
        // Runs the posted main-thread work so the chart is built before the entries are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23, screen.dataSet("1").getEntryCount());
    }

    @Test
    public void productionViewStacksGridOverBatteryOverDirectConsumption() {
        HistoryScreen screen = HistoryScreen.open(YESTERDAY, "production");
        long noon = YESTERDAY + 12 * HOUR, evening = YESTERDAY + 18 * HOUR;
        // noon: PV 3000, load 800, grid input 1700, battery input 500, level 91
        assertEntry(screen.dataSet("6"), noon, 3000, 1700);
        // The battery band: 800 direct plus 500 battery makes 1300.
        assertEntry(screen.dataSet("4"), noon, 1300, 500);
        // The carried value 0 means nothing is charged in the evening, and the band is drawn at 0,
        // not at the height of the bands below it.
        assertEntry(screen.dataSet("4"), evening, 0, 0);
        // Direct consumption is 800 here and 100 in the consumption view's evening, the lower of
        // PV and load each time.
        assertEntry(screen.dataSet("2"), noon, 800, 800);
        assertEntry(screen.dataSet("3"), noon, 91, 91);
        // The battery level, a percentage, is drawn against the right axis.
        assertEquals(YAxis.AxisDependency.RIGHT, screen.dataSet("3").getAxisDependency());
        // PV and load are drawn at their own values, unstacked.
        assertEntry(screen.dataSet("5"), noon, 3000, 3000);
        assertEntry(screen.dataSet("1"), noon, 800, 800);
    }

    @Test
    public void consumptionViewStacksGridAndBatteryOverThePvShare() {
        HistoryScreen screen = HistoryScreen.open(YESTERDAY, "consumption");
        long noon = YESTERDAY + 12 * HOUR, evening = YESTERDAY + 18 * HOUR;
        // evening: PV 100, load 1500, grid output 400, battery output 1000, level 61
        assertEntry(screen.dataSet("6"), evening, 500, 400);
        // Nothing comes from the grid at noon, so this band is 0.
        assertEntry(screen.dataSet("6"), noon, 0, 0);
        // Battery output sits on the PV share alone, not on the grid band: 100 plus 1000 makes
        // 1100, not 1500.
        assertEntry(screen.dataSet("4"), evening, 1100, 1000);
        assertEntry(screen.dataSet("2"), evening, 100, 100);
        assertEntry(screen.dataSet("3"), evening, 61, 61);
        assertEntry(screen.dataSet("5"), evening, 100, 100);
        assertEntry(screen.dataSet("1"), evening, 1500, 1500);

        // The first tap shows readouts with power labels; the second tap on the same point
        // switches the labels back to energy texts.
        screen.tap(evening);
        assertEquals("400 W", screen.text(R.id.fragment_energy_management_history_input_grid_text_value));
        assertEquals("Power from the grid", screen.text(R.id.fragment_energy_management_history_input_grid_text));
        assertEquals("Power from the battery", screen.text(R.id.fragment_energy_management_history_battery_input_text));
        screen.tap(evening);
        assertEquals("Energy obtained from the grid", screen.text(R.id.fragment_energy_management_history_input_grid_text));
        assertEquals("Energy obtained from the battery", screen.text(R.id.fragment_energy_management_history_battery_input_text));
    }

    @Test
    public void dayWithoutSamplesShowsTooLittleData() {
        // The hub has no samples after today, so the chart gets no data at all.
        HistoryScreen screen = HistoryScreen.open(HistoryScreen.midnight(TODAY.plusDays(1)), null);
        assertNull(screen.chart().getData());
        assertEquals("Too little data for a chart", screen.chart().getNoDataText());
    }

    @Test
    public void pagingMovesOneDayWithinTheLastSevenDays() {
        // Opened on today, next is disabled because today is the newest day.
        HistoryScreen screen = HistoryScreen.open(HistoryScreen.midnight(TODAY), null);
        assertFalse(screen.enabled(R.id.energymanagement_history_button_next_layout));
        screen.click(R.id.energymanagement_history_button_back_layout);
        assertEquals(DateTimeFormatter.ofPattern("EEEE, dd.MM.yyyy").format(TODAY.minusDays(1)), screen.text(R.id.energymanagement_history_day_overview));
        // The x axis starts at the shown day's midnight.
        assertEquals(YESTERDAY, screen.chart().getXAxis().getAxisMinimum(), 0);
        assertTrue(screen.enabled(R.id.energymanagement_history_button_next_layout));
        // One click above plus six here reaches seven days back, where back turns off.
        for (int day = 2; day <= 7; day++) {
            assertTrue(screen.enabled(R.id.energymanagement_history_button_back_layout));
            screen.click(R.id.energymanagement_history_button_back_layout);
        }
        assertFalse(screen.enabled(R.id.energymanagement_history_button_back_layout));
        screen.click(R.id.energymanagement_history_button_next_layout);
        assertTrue(screen.enabled(R.id.energymanagement_history_button_back_layout));
        // Next moves forward one day, to six days back.
        assertEquals(HistoryScreen.midnight(TODAY.minusDays(6)), screen.chart().getXAxis().getAxisMinimum(), 0);
    }

    @Test
    public void tappedPointShowsItsReadoutsUntilTappedAgain() {
        HistoryScreen screen = HistoryScreen.open(YESTERDAY, null);
        // Noon carries the same values as in the production test above.
        screen.tap(YESTERDAY + 12 * HOUR);
        // The tapped time is shown as HH:mm.
        assertEquals("12:00", screen.text(R.id.energymanagement_history_chart_view_text_label));
        assertEquals("800 W", screen.text(R.id.fragment_energy_management_history_consumption_text_value));
        assertEquals("800 W", screen.text(R.id.fragment_energy_management_history_direct_consum_text_value));
        assertEquals("3000 W", screen.text(R.id.fragment_energy_management_history_pv_production_text_value));
        assertEquals("1700 W", screen.text(R.id.fragment_energy_management_history_input_grid_text_value));
        assertEquals("500 W", screen.text(R.id.fragment_energy_management_history_battery_input_text_value));
        assertEquals("91 %", screen.text(R.id.fragment_energy_management_history_batterylevel_text_value));
        assertEquals("Power to the grid", screen.text(R.id.fragment_energy_management_history_input_grid_text));
        assertEquals("Power to the battery", screen.text(R.id.fragment_energy_management_history_battery_input_text));

        screen.tap(YESTERDAY + 12 * HOUR);
        // A second tap on the selected point clears the values to empty text.
        assertEquals("", screen.text(R.id.fragment_energy_management_history_consumption_text_value));
        assertEquals("", screen.text(R.id.fragment_energy_management_history_batterylevel_text_value));
        assertEquals("Energy fed into the grid", screen.text(R.id.fragment_energy_management_history_input_grid_text));
        assertEquals("Energy saved in the battery", screen.text(R.id.fragment_energy_management_history_battery_input_text));
    }

    @Test
    public void closeButtonFinishesTheActivity() {
        HistoryScreen screen = HistoryScreen.open(YESTERDAY, null);
        shadowOf(screen.activity).getOptionsMenu().performIdentifierAction(R.id.actionbar_fullscreen_close_button, 0);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void withoutBatteryItsRowsAxisAndHistoriesAreLeftOut() throws Exception {
        hub.stop();
        // This node file leaves the battery empty. The screen must then hide the battery rows,
        // request nothing for types 268, 269 and 273, and draw four sets.
        hub = HistoryScreen.startHub("src/test/resources/nodes_with_empty_battery.json");
        HistoryScreen screen = HistoryScreen.open(YESTERDAY, null);
        assertFalse(screen.shown(R.id.fragment_energy_management_history_battery_level_layout));
        assertFalse(screen.shown(R.id.fragment_energy_management_history_saved_energy_layout));
        // A right axis maximum of 0: nothing is plotted against it without a battery.
        assertEquals(0, screen.chart().getAxisRight().getAxisMaximum(), 0);
        assertEquals(4, screen.chart().getData().getDataSets().size());
        for (Attribute attribute : energyManagerAttributes()) {
            int type = attribute.getAttributeType();
            // Battery output, battery input and battery level get no stored history; every other
            // attribute gets one.
            assertEquals(type == 268 || type == 269 || type == 273 ? 0 : 1, storedHistories(attribute));
        }
    }

    @Test
    public void answerForAnotherStartTimeIsDropped() {
        HistoryScreen screen = HistoryScreen.open(YESTERDAY, null);
        long dayBefore = YESTERDAY - 24 * HOUR;
        // Sent straight as a broadcast, so it never passes through APICoreCommunication and is not
        // stored; only a registered receiver can see it.
        Intent staleAnswer = new Intent(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER)
                .putExtra(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE, Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD)
                .putExtra(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON, "{\"attribute_history\":{\"node_id\":1,\"attribute_id\":13,\"from\":"
                        + dayBefore + ",\"till\":" + YESTERDAY + ",\"history\":[[" + dayBefore + ",5],[" + (dayBefore + HOUR) + ",5],[" + (dayBefore + 2 * HOUR) + ",5]]}}");
        screen.activity.sendBroadcast(staleAnswer);
        shadowOf(Looper.getMainLooper()).idle();
        // The chart must stay on YESTERDAY, since the answer's from is the day before.
        assertEquals(YESTERDAY, screen.chart().getXAxis().getAxisMinimum(), 0);
        // PV at noon keeps its 3000 from yesterday's data.
        assertEquals(3000, screen.dataSet("5").getEntryForXValue(YESTERDAY + 12 * HOUR, 0).getY(), 0);
    }

    @Test
    public void pvHistoryOfTwoSamplesOrFewerIsReReadFromStorageAfterOneSecond() {
        long tomorrow = HistoryScreen.midnight(TODAY.plusDays(1));
        HistoryScreen screen = HistoryScreen.launch(tomorrow, null);
        // the hub has no samples for tomorrow: wait for its seven answers without moving the clock
        HistoryScreen.waitFor(() -> energyManagerAttributes().stream().allMatch(attribute -> storedHistories(attribute) == 1), false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Attribute attribute : energyManagerAttributes()) {
            List<AttributeHistoryData> samples = new ArrayList<>();
            for (int hour = 0; hour < 4; hour++) {
                samples.add(new AttributeHistoryData(tomorrow + hour * HOUR, 7));
            }
            // Stored straight into APILocalData, which replaces an entry only when from and till
            // match exactly. No broadcast is sent, so the screen sees these samples only by
            // reading the store again.
            APILocalData.getAPILocalDataReference(screen.activity).addAttributeHistory(
                    new AttributeHistory(attribute.getNodeID(), attribute.getAttributeID(), tomorrow, tomorrow + 24 * HOUR, samples));
        }
        // The empty answers left the chart showing '...' with no data.
        assertEquals("...", screen.chart().getNoDataText());
        assertNull(screen.chart().getData());

        // After one second the histories are read again from the store and the new samples are
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(screen.chart().getData());
        // Four hourly samples less the first and the last leave 2 entries.
        assertEquals(2, screen.dataSet("5").getEntryCount());
    }
}

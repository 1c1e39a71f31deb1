/*
 * Pins getChartTimeInterval's result for spans between Berlin midnights, checking that a 23- or
 * 25-hour day yields the same as a 24-hour one.
 */
package com.torvevan.homee.smartphone.helperclasses;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;

public class HelperFunctionsForAttributeHistorysTest {
    static long midnight(String day) {
        return LocalDate.parse(day).atStartOfDay(ZoneId.of("Europe/Berlin")).toEpochSecond();
    }

    @Test
    public void intervalCountsCalendarDaysAcrossDaylightSavingChanges() {
        // 2026-03-29 runs 82800 s and 2026-10-25 runs 90000 s, yet each counts as one day and
        // gives 1.
        assertEquals(1, HelperFunctionsForAttributeHistorys.getChartTimeInterval(midnight("2026-03-29"), midnight("2026-03-30")));
        assertEquals(1, HelperFunctionsForAttributeHistorys.getChartTimeInterval(midnight("2026-10-25"), midnight("2026-10-26")));
        // Seven days across the March change give 2, October's 31 days with its 90000 s day give
        // 3, and two days give 0.
        assertEquals(2, HelperFunctionsForAttributeHistorys.getChartTimeInterval(midnight("2026-03-25"), midnight("2026-04-01")));
        assertEquals(3, HelperFunctionsForAttributeHistorys.getChartTimeInterval(midnight("2026-10-01"), midnight("2026-11-01")));
        assertEquals(0, HelperFunctionsForAttributeHistorys.getChartTimeInterval(midnight("2026-10-01"), midnight("2026-10-03")));
    }
}

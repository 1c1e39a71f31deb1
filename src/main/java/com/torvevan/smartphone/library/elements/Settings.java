/*
 * Holds the hub's time zone exactly as sent; readers decode it before handing it to TimeZone or
 * Calendar.
 */
package com.torvevan.smartphone.library.elements;

/** The hub's settings; the time zone ID comes percent-encoded. */
public class Settings {
    private final String timeZone;

    public Settings(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }
}

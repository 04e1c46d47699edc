package net.zalmevex.android.data;

import java.util.TimeZone;

/**
 * Defines the contract for access to time and some time zones
 */
public interface TimeSource {

    /**
     * A fixed zone for callers that need Berlin local time, whatever the device's zone is.
     */
    TimeZone BERLIN_TIME_ZONE = TimeZone.getTimeZone("Europe/Berlin");

    /**
     * Returns the current value of the most precise available system timer, in nanoseconds.
     */
    long getNanoTime();

    /**
     * Returns the current time in milliseconds.
     */
    long getCurrentTimeMillis();
}

/*
 * Renders an instant as UTC text to the minute, so the result does not depend on the machine's
 * zone and seconds are dropped.
 */
package t3.utils.time;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

public final class TimeFormat {

    private TimeFormat() {
    }

    /**
     * Formats an instant in UTC, for example 2026-12-17 21:15.
     */
    public static String format(final Instant instant) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(java.time.ZoneOffset.UTC).format(instant);
    }
}

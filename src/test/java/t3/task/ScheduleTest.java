/*
 * Checks when schedules are due. Each schedule first goes through toMap and fromMap and must come
 * back equal, then isDue is probed at UTC instants that the schedule reads in its own time zone.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

class ScheduleTest {

    private static Instant at(final String utc) {
        // For example, at("2030-01-15T10:45") is 2030-01-15T10:45:00Z.
        return Instant.parse(utc + ":00Z");
    }

    private static TaskSchedule roundTrip(final TaskSchedule schedule) {
        assertEquals(schedule, TaskSchedule.fromMap(schedule.toMap()));
        return schedule;
    }

    @Test
    void recurringStepsAndWrappingHours() {
        final TaskSchedule quarters = roundTrip(new RecurringSchedule(ZoneId.of("UTC"), ScheduleFrequency.RECURRING, "*/15", "*"));
        assertTrue(quarters.isDue(at("2030-01-15T10:45")));
        assertFalse(quarters.isDue(at("2030-01-15T10:50")));
        // Tokyo is UTC+9: 13:00 UTC is 22:00 there, 17:00 is 02:00, 18:00 is 03:00.
        final TaskSchedule nights = roundTrip(new RecurringSchedule(ZoneId.of("Asia/Tokyo"), ScheduleFrequency.RECURRING, "0", "22-2"));
        assertTrue(nights.isDue(at("2030-01-15T13:00")));
        assertTrue(nights.isDue(at("2030-01-15T17:00")));
        assertFalse(nights.isDue(at("2030-01-15T18:00")));
        // 03:00 UTC is 12:00 in Tokyo, outside the hours from 22 to 2.
        assertFalse(nights.isDue(at("2030-01-15T03:00")));
    }

    @Test
    void onceAndDailyInTheirZone() {
        final TaskSchedule once = roundTrip(new SingularSchedule(ZoneId.of("Europe/Berlin"), LocalDateTime.of(2030, 1, 15, 9, 30)));
        // Berlin is UTC+1 in January, so 09:30 local is 08:30 UTC; it is due throughout that
        // minute, up to 08:30:59, but not at 08:31 or on the next day.
        assertTrue(once.isDue(Instant.parse("2030-01-15T08:30:59Z")));
        assertFalse(once.isDue(at("2030-01-15T08:31")));
        assertFalse(once.isDue(at("2030-01-16T08:30")));
        final ZoneId newYork = ZoneId.of("America/New_York");
        final TaskSchedule daily = roundTrip(new RecurringSchedule(newYork, ScheduleFrequency.DAILY, "30", "9"));
        // New York is UTC-5 in January, so 09:30 local is 14:30 UTC; in July, on daylight time at
        // UTC-4, it is 13:30 UTC. 09:30 UTC is 04:30 local and not due.
        assertTrue(daily.isDue(at("2030-01-16T14:30")));
        assertTrue(daily.isDue(at("2030-07-16T13:30")));
        assertFalse(daily.isDue(at("2030-01-16T09:30")));
        // The minute takes part in equality.
        assertNotEquals(daily, new RecurringSchedule(newYork, ScheduleFrequency.DAILY, "31", "9"));
    }
}

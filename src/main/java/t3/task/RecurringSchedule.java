/*
 * Holds a time zone, a frequency and a minute and an hour cron pattern, and is due in a minute
 * only when both patterns match it. getNextRun steps forward minute by minute through matches to
 * find the next due minute, and the description and summary are built from that result. toMap and
 * the map constructor use the same three keys, with the frequency stored by its enum name.
 */
package t3.task;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Runs in every minute that both its minute and its hour pattern match. A daily schedule has a
 * single minute and a single hour.
 */
public class RecurringSchedule extends TaskSchedule {

   private final ScheduleFrequency frequency;
   private final MinuteCronPattern minutes;
   private final HourCronPattern hours;

   /**
    * Throws an IllegalArgumentException that names the invalid pattern.
    */
   public RecurringSchedule(final ZoneId zone, final ScheduleFrequency frequency, final String minutePattern, final String hourPattern) {
      super(zone);
      this.frequency = frequency;
      this.minutes = new MinuteCronPattern(minutePattern);
      this.hours = new HourCronPattern(hourPattern);
   }

   /**
    * Reads the keys that toMap writes; the frequency must be the enum name, since valueOf throws
    * IllegalArgumentException for any other text and NullPointerException when the key is missing.
    */
   RecurringSchedule(final ZoneId zone, final Map map) {
      this(zone, ScheduleFrequency.valueOf((String) map.get("frequency")), (String) map.get("minutePattern"), (String) map.get("hourPattern"));
   }

   public ScheduleFrequency getFrequency() {
      return frequency;
   }

   public String getMinutePattern() {
      return minutes.getPattern();
   }

   public String getHourPattern() {
      return hours.getPattern();
   }

   @Override
   public Map getParameters() {
      // These keys and the frequency's display value differ from toMap's, so this map cannot be
      // fed back to the map constructor.
      final Map parameters = new HashMap();
      parameters.put("frequency", frequency.getDisplayValue());
      parameters.put("minutes", getMinutePattern());
      parameters.put("hours", getHourPattern());
      return parameters;
   }

   /**
    * The first matching minute within two days from now, or null when none matches.
    */
   private Instant getNextRun() {
      // Truncating and then adding a minute before the first test means the current minute is
      // never returned, even when it matches; e.g. at 09:15:30 the first candidate is 09:16.
      ZonedDateTime time = ZonedDateTime.now(getZone()).truncatedTo(ChronoUnit.MINUTES);
      // 2 * 24 * 60 = 2880 candidates cover 48 hours from now; if the patterns never meet in that
      // span the result is null.
      for (int i = 0; i < 2 * 24 * 60; i++) {
         time = time.plusMinutes(1);
         if (matches(time)) {
            return time.toInstant();
         }
      }
      return null;
   }

   @Override
   public String getDescription() {
      final Instant next = getNextRun();
      // Only a daily schedule with a next run is shown as a time; every other case, including a
      // daily one that finds no run, falls through to the raw patterns and the zone abbreviation.
      if (frequency == ScheduleFrequency.DAILY && next != null) {
         return "Daily at " + formatDateTime(next);
      }
      return "Minutes " + getMinutePattern() + " of hours " + getHourPattern() + " (" + getZoneAbbreviation() + ")";
   }

   @Override
   public String getSummary() {
      final Instant next = getNextRun();
      // The next run is computed again here, apart from the call inside getDescription.
      return getDescription() + ", time zone " + getZone().getId()
            + (next == null ? "\nNever runs" : "\nNext run: " + formatDate(next) + " " + formatDateTime(next));
   }

   @Override
   protected boolean matches(final ZonedDateTime zonedTime) {
      return minutes.matches(zonedTime) && hours.matches(zonedTime);
   }

   @Override
   public Map toMap() {
      final Map map = super.toMap();
      map.put("type", "recurring");
      map.put("frequency", frequency.name());
      map.put("minutePattern", getMinutePattern());
      map.put("hourPattern", getHourPattern());
      return map;
   }

   @Override
   public boolean equals(final Object obj) {
      // The cast below relies on super.equals returning false for any object that is not a
      // RecurringSchedule.
      if (!super.equals(obj)) {
         return false;
      }
      final RecurringSchedule that = (RecurringSchedule) obj;
      return frequency == that.frequency && minutes.equals(that.minutes) && hours.equals(that.hours);
   }

   @Override
   public int hashCode() {
      // Includes the superclass hash so that it stays consistent with equals, which also checks
      // the superclass first.
      return Objects.hash(super.hashCode(), frequency, minutes, hours);
   }
}

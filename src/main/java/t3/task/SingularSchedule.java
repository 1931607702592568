/*
 * Holds one local date and time, cut to the minute, in a zone. matches compares a zoned time's
 * local minute with it, and the description and summary show the instant it names in that zone.
 * toMap writes the local date and time as ISO text, which the map constructor parses back.
 */
package t3.task;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Runs once: at one date and time of its zone, so it is due only in that minute.
 */
public class SingularSchedule extends TaskSchedule {

   private final LocalDateTime dateTime;

   public SingularSchedule(final ZoneId zone, final LocalDateTime dateTime) {
      super(zone);
      // Truncated because matches compares whole minutes; e.g. 09:15:42 is stored as 09:15 and
      // matches any second of that minute.
      this.dateTime = dateTime.truncatedTo(ChronoUnit.MINUTES);
   }

   SingularSchedule(final ZoneId zone, final Map map) {
      this(zone, LocalDateTime.parse((String) map.get("dateTime")));
   }

   public LocalDateTime getDateTime() {
      return dateTime;
   }

   private Instant getInstant() {
      // When the local time falls in a gap or overlap of the zone's clock, atZone chooses the
      // instant by ZonedDateTime's rules.
      return dateTime.atZone(getZone()).toInstant();
   }

   @Override
   public Map getParameters() {
      final Map parameters = new HashMap();
      parameters.put("frequency", ScheduleFrequency.ONCE.getDisplayValue());
      parameters.put("timeZone", getZone().getId());
      return parameters;
   }

   @Override
   public String getDescription() {
      return "Once, " + formatDate(getInstant()) + " " + formatDateTime(getInstant());
   }

   @Override
   public String getSummary() {
      return "Runs once on " + formatDate(getInstant()) + " at " + formatDateTime(getInstant()) + ", time zone " + getZone().getId();
   }

   @Override
   protected boolean matches(final ZonedDateTime zonedTime) {
      // Compared as local time, not as an instant, so the zone of the given time decides which
      // minute it is.
      return zonedTime.toLocalDateTime().truncatedTo(ChronoUnit.MINUTES).equals(dateTime);
   }

   @Override
   public Map toMap() {
      final Map map = super.toMap();
      map.put("type", "singular");
      map.put("dateTime", dateTime.toString());
      return map;
   }

   @Override
   public boolean equals(final Object obj) {
      return super.equals(obj) && dateTime.equals(((SingularSchedule) obj).dateTime);
   }

   @Override
   public int hashCode() {
      return Objects.hash(super.hashCode(), dateTime);
   }
}

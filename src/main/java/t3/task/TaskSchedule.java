/*
 * Base for task schedules bound to a time zone. isDue converts an instant into the schedule's zone
 * and passes it to the subclass's matches test. Subclasses also extend toMap, and fromMap picks
 * the subclass from the map's type and rebuilds it; copy is that round trip.
 */
package t3.task;

import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.pmw.tinylog.Logger;

public abstract class TaskSchedule {
   
   private ZoneId zone;
   
   public TaskSchedule(final ZoneId zone) {
      this.zone = zone;
   }
   
   public abstract Map getParameters();
   
   public String getZoneAbbreviation() {
      // The abbreviation is taken for the current instant, so it follows daylight-saving changes
      // between the standard and summer names.
      return Instant.now().atZone(zone).format(DateTimeFormatter.ofPattern("z"));
   }
   
   public ZoneId getZone() {
      return zone;
   }
   
   public void setZone(final String zone) {
      // Takes a zone id string; ZoneId.of throws for an id it cannot parse.
      this.zone = ZoneId.of(zone);
   }
   
   public abstract String getDescription();
   public abstract String getSummary();
   
   public String formatDate(final Instant instant) {
      return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withZone(zone).format(instant);
   }
   
   public String formatDateTime(final Instant instant) {
      return DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withZone(zone)
            .format(instant) + " (" + instant.atZone(zone).format(DateTimeFormatter.ofPattern("z")) + ")";
   }

   public final boolean isDue(final Instant time) {
      return matches(ZonedDateTime.ofInstant(time, zone));
   }
   
   protected abstract boolean matches(final ZonedDateTime zonedTime);
   
   public Map toMap() {
      final Map map = new HashMap();
      map.put("timeZone", zone.getId());
      return map;
   }
   
   public static TaskSchedule fromMap(final Map map) {
      final String type = (String) map.get("type");
      // A missing timeZone falls back to the system default zone. This parse sits outside the try,
      // so an invalid zone id throws to the caller instead of returning null.
      final ZoneId zoneId = ZoneId.of((String) map.getOrDefault("timeZone", ZoneId.systemDefault().getId()));
      try {
         if ("singular".equals(type)) {
            return new SingularSchedule(zoneId, map);
         } else if ("recurring".equals(type)) {
            return new RecurringSchedule(zoneId, map);
         }
      } catch (Exception e) {
         Logger.error(e);
      }
      // Unknown types, a missing type and subclass constructor failures all yield null.
      return null;
   }

   public TaskSchedule copy() {
      return TaskSchedule.fromMap(toMap());
   }
   
   @Override
   public boolean equals(final Object obj) {
      if (this == obj)
         return true;
      if (obj == null || getClass() != obj.getClass())
         return false;
      final TaskSchedule thatSchedule = (TaskSchedule) obj;
      // Schedules of different classes are never equal; within a class, only the zone is compared
      // here.
      return zone.equals(thatSchedule.zone);
   }

   @Override
   public int hashCode() {
      return Objects.hash(zone);
   }
   
   public static void registerXStream(final XStream xStream) {
      xStream.aliasType("TaskSchedule", TaskSchedule.class);
      xStream.registerConverter(new TaskScheduleConverter(xStream.getMapper()));
   }

}

/*
 * Base class for saved tasks. It holds a UUID identity, a name and an optional schedule, and
 * converts to and from a plain map for storage. fromMap picks the concrete subclass from the map's
 * type string, and duplicate reuses that round trip before assigning a fresh id. Equality and
 * hashing use only the id. Readiness checks combine connection validity from getConnectionIds with
 * license and feature checks from the task type, which subclasses may tighten.
 */
package t3.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.MainWindow;
import app.tasks.ui.TaskChoice;
import t3.utils.connman.ConnectionManager;
import t3.utils.handle.HandleProvider;
import t3.utils.FeatureFlags;
import t3.utils.Feature;

public abstract class Task implements HandleProvider {

   private UUID id;
   private String name;
   private TaskSchedule schedule = null;

   protected Task(final String name) {
      this(UUID.randomUUID(), name);
   }

   protected Task(final UUID id, final String name) {
      this.id = id;
      this.name = name;
   }

   protected Task(final Map<?, ?> taskMap) {
      this.id = UUID.fromString((String) taskMap.get("id"));
      this.name = (String) taskMap.get("name");
      final Map<?, ?> scheduleMap = (Map<?, ?>) taskMap.get("schedule");
      // A missing or unparsable schedule leaves the task unscheduled instead of failing
      // construction.
      if (scheduleMap != null) {
         final TaskSchedule schedule = TaskSchedule.fromMap(scheduleMap);
         if (schedule != null) {
            this.setSchedule(schedule);
         }
      }
   }

   public boolean areConnectionsValid() {
      final ConnectionManager connMan = ConnectionManager.getInstance();
      // Every listed id must resolve to a connection; an empty list, which is the default, counts
      // as valid.
      return this.getConnectionIds()
         .stream()
         .allMatch(uuid -> connMan.getConnection(uuid) != null);
   }

   public List getConnectionIds() {
      return ImmutableList.of();
   }

   public abstract void register();

   public void prepareEdit(Shell parent) {}

   public boolean isExecutionAllowed(Shell parent) {
      return true;
   }

   public boolean isSchedulingAllowed(Shell parent) {
      return true;
   }

   public abstract void execute(Instant launchTime);

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final UUID getId() {
      return this.id;
   }

   /**
    * Package-private so that TaskManager can give a re-saved task the id of the task it replaces.
    */
   final void setId(final UUID id) {
      this.id = id;
   }

   public boolean requiresPremiumLicense() {
      return false;
   }

   abstract public TaskChoice getTaskType();

   public final Pair getNameAndType() {
      return Pair.create(this.name, this.getTaskType());
   }

   public final TaskSchedule getSchedule() {
      return this.schedule;
   }

   public final void setSchedule(final TaskSchedule schedule) {
      this.schedule = schedule;
   }

   /**
    * Subclasses extend this map and must keep the id, type and name keys, because the map
    * constructor and fromMap read them back.
    */
   protected Map toMap() {
      final Map map = new HashMap();
      map.put("id", this.getId()
         .toString());
      map.put("type", this.getTaskType()
         .getType());
      map.put("name", this.getName());
      final TaskSchedule schedule = this.getSchedule();
      if (schedule != null) {
         map.put("schedule", schedule.toMap());
      }
      return map;
   }

   /**
    * Returns null for an unknown type and also when a constructor throws. A missing type makes
    * type.equals throw inside the try, so that case is also logged and ends in null.
    */
   protected static final Task fromMap(final Map<?, ?> map) {
      final String type = (String) map.get("type");
      try {
         if (type.equals(TaskChoice.COLLECTION_IMPORT.getType())) {
            return new CollectionImportTask(map);
         } else if (type.equals(TaskChoice.CSV_IMPORT.getType())) {
            return new CSVImportTask(map);
         } else if (type.equals(TaskChoice.DCS.getType())) {
            return new DcsTask(map);
         } else if (type.equals(TaskChoice.JSON_IMPORT.getType())) {
            return new JsonImportTask(map);
         } else if (type.equals(TaskChoice.SQL_IMPORT.getType())) {
            return new SqlImportTask(map);
         } else if (type.equals(TaskChoice.MIGRATION_FROM_SQL.getType())) {
            return MigrationFromSqlTask.create(map);
         } else if (type.equals(TaskChoice.MIGRATION_TO_SQL.getType())) {
            return MigrationToSqlTask.create(map);
         } else if (type.equals(TaskChoice.BSON_FOLDER_IMPORT.getType())) {
            return new BSONFolderImportTask(map);
         } else if (type.equals(TaskChoice.BSON_ARCHIVE_IMPORT.getType())) {
            return new BsonArchiveImportTask(map);
         } else if (type.equals(TaskChoice.EXPORT.getType())) {
            return ExportTask.create(map);
         } else if (type.equals(TaskChoice.RESCHEMA.getType())) {
            return new ReschemaTask(map);
         } else if (type.equals(TaskChoice.DATA_MASKING.getType())) {
            return new DataMaskingTask(map);
         }
      } catch (Exception e) {
         Logger.error(e, "Error deserializing task of type \"" + type + "\".");
      }
      return null;
   }

   public Task duplicate() {
      // The round trip through toMap builds a new object of the same subclass; only the id is
      // replaced, so name and schedule carry over.
      final Task copy = Task.fromMap(this.toMap());
      copy.id = UUID.randomUUID();
      return copy;
   }

   public Task copy() {
      return this.duplicate();
   }

   public abstract String getSummary();

   @Override
   public int hashCode() {
      return Objects.hash(this.id);
   }

   @Override
   public boolean equals(final Object obj) {
      // Two tasks with the same id are equal even when their names or settings differ.
      if (obj instanceof Task) {
         return this.id.equals(((Task) obj).getId());
      }
      return false;
   }

   public boolean canBeUsedWithPrompt() {
      return this.getTaskType().canBeUsedWithCurrentLicense(false);
   }

   public boolean canBeUsedSilently() {
      return this.getTaskType().canBeUsedWithCurrentLicense(true);
   }

   public boolean isRunnable() {
      // All three must hold: connections resolve, the prompt-time license check passes, and
      // premium tasks also need the PYLO feature through requireFeature.
      return this.areConnectionsValid() && this.canBeUsedWithPrompt()
         && (!this.requiresPremiumLicense() || FeatureFlags.requireFeature(MainWindow.getInstance().getShell(), Feature.PYLO));
   }

   public List getValidationErrors() {
      final List errors = new ArrayList();
      // Only connection validity is reported here; license and feature failures add no errors.
      if (!this.areConnectionsValid()) {
         errors.add("One or more of the saved connections no longer exist.");
      }
      return errors;
   }

   public boolean isReady() {
      // Unlike isRunnable, this uses the silent license check and skips the premium-feature
      // requirement.
      return this.canBeUsedSilently() && this.areConnectionsValid();
   }

   @Override
   public String toString() {
      return String.format("%s{%s, %s}", this.getClass()
         .getSimpleName(), this.getTaskType()
         .getDescription(), this.getId());
   }
}

package t3.task;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.tasks.ui.TaskChoice;
import t3.utils.handle.Handle;

/**
 * Stand-in base for the task types whose engines are not part of this program. Such a task keeps
 * the map it was loaded from, so it lists, renames, clones, deletes and saves back unchanged;
 * running or editing it logs that its type is not part of this build.
 */
abstract class UnavailableTask extends Task {

   private final Map<?, ?> storedMap;
   private final TaskChoice taskType;

   protected UnavailableTask(final Map<?, ?> map, final TaskChoice taskType) {
      super(map);
      this.storedMap = map;
      this.taskType = taskType;
   }

   @Override
   public TaskChoice getTaskType() {
      return taskType;
   }

   @Override
   public void register() {
      logUnavailable("edited");
   }

   @Override
   public void execute(final Instant launchTime) {
      logUnavailable("run");
   }

   private void logUnavailable(final String action) {
      Logger.warn("Task \"{}\" cannot be {}: the task type \"{}\" is not part of this build.", getName(), action, taskType.getDescription());
   }

   @Override
   public String getSummary() {
      return taskType.getDescription() + "\n\nThis task type is not part of this build.";
   }

   @Override
   public Handle createHandle() {
      return taskType::getType;
   }

   @Override
   protected Map toMap() {
      final Map map = new HashMap(storedMap);
      map.remove("schedule");
      map.putAll(super.toMap());
      return map;
   }
}

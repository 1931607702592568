package t3.task;

import java.util.Map;

import app.tasks.ui.TaskChoice;

/**
 * Stand-in: the engine of this task type is not part of this program; see {@link UnavailableTask}.
 */
final class MigrationFromSqlTask extends UnavailableTask {

   private MigrationFromSqlTask(final Map<?, ?> map) {
      super(map, TaskChoice.MIGRATION_FROM_SQL);
   }

   static MigrationFromSqlTask create(final Map<?, ?> map) {
      return new MigrationFromSqlTask(map);
   }
}

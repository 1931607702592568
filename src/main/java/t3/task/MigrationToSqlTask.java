package t3.task;

import java.util.Map;

import app.tasks.ui.TaskChoice;

/**
 * Stand-in: the engine of this task type is not part of this program; see {@link UnavailableTask}.
 */
final class MigrationToSqlTask extends UnavailableTask {

   private MigrationToSqlTask(final Map<?, ?> map) {
      super(map, TaskChoice.MIGRATION_TO_SQL);
   }

   static MigrationToSqlTask create(final Map<?, ?> map) {
      return new MigrationToSqlTask(map);
   }
}

package t3.task;

import java.util.Map;

import app.tasks.ui.TaskChoice;
import t3.utils.handle.Handle;

/**
 * Stand-in: the engine of this task type is not part of this program; see {@link UnavailableTask}.
 */
final class BsonArchiveImportTask extends UnavailableTask {

   BsonArchiveImportTask(final Map<?, ?> map) {
      super(map, TaskChoice.BSON_ARCHIVE_IMPORT);
   }

   @Override
   public Handle createHandle() {
      return new BSONArchiveImportTaskType(this);
   }
}

package t3.task;

import java.util.Map;

import app.tasks.ui.TaskChoice;

/**
 * Stand-in: the engine of this task type is not part of this program; see {@link UnavailableTask}.
 */
final class ReschemaTask extends UnavailableTask {

   ReschemaTask(final Map<?, ?> map) {
      super(map, TaskChoice.RESCHEMA);
   }
}

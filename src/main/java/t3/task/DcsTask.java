package t3.task;

import java.util.Map;

import app.tasks.ui.TaskChoice;

/**
 * Stand-in: the engine of this task type is not part of this program; see {@link UnavailableTask}.
 */
final class DcsTask extends UnavailableTask {

   DcsTask(final Map<?, ?> map) {
      super(map, TaskChoice.DCS);
   }
}

package app.tasks.ui;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.task.Task;

/**
 * The status icon: a warning for a task with validation errors (an unreadable task file among
 * them), a broken link when a saved connection is gone, a lock when the licence does not allow
 * the task, and otherwise whether it is scheduled. The tool tip says which.
 */
class TaskStatusLabelProvider extends ColumnLabelProvider {

    final LocalTasksTab tab;

    TaskStatusLabelProvider(final LocalTasksTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(final Object element) {
        return "";
    }

    @Override
    public Image getImage(final Object element) {
        final Task task = (Task) element;
        if (Boolean.FALSE.equals(tab.taskStates.get(task.hashCode()))) {
            return LocalTasksTab.linkBreakImage;
        }
        if (!task.getValidationErrors().isEmpty()) {
            return LocalTasksTab.warningImage;
        }
        if (!task.canBeUsedSilently()) {
            return LocalTasksTab.lockImage;
        }
        return task.getSchedule() != null ? LocalTasksTab.enabledImage : LocalTasksTab.disabledImage;
    }

    @Override
    public String getToolTipText(final Object element) {
        final Task task = (Task) element;
        final List errors = task.getValidationErrors();
        if (!errors.isEmpty()) {
            return String.join("\n\n", errors);
        }
        if (!task.canBeUsedSilently()) {
            return "The current licence does not allow this task.";
        }
        return task.getSchedule() != null ? "Scheduled" : "Not scheduled";
    }
}

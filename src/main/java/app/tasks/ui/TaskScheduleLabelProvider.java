package app.tasks.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.task.Task;
import t3.task.TaskSchedule;

/**
 * The schedule's description, with its summary as the tool tip; empty for an unscheduled task.
 */
class TaskScheduleLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(final Object element) {
        final TaskSchedule schedule = ((Task) element).getSchedule();
        return schedule == null ? "" : schedule.getDescription();
    }

    @Override
    public String getToolTipText(final Object element) {
        final TaskSchedule schedule = ((Task) element).getSchedule();
        return schedule == null ? null : schedule.getSummary();
    }
}

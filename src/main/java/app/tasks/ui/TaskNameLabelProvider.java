package app.tasks.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.task.Task;

/**
 * The task's name, with its summary as the tool tip.
 */
class TaskNameLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(final Object element) {
        return ((Task) element).getName();
    }

    @Override
    public String getToolTipText(final Object element) {
        return ((Task) element).getSummary();
    }
}

/*
 * Labels each row with the description of its task's type, and nothing else.
 */
package app.tasks.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.task.Task;

class TaskTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(final Object element) {
        return ((Task) element).getTaskType().getDescription();
    }
}

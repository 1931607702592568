package app.tasks.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The viewer's input is the tab's list of tasks, in the order the tab sorted it.
 */
class TaskContentProvider implements IStructuredContentProvider {

    final LocalTasksTab tab;

    TaskContentProvider(final LocalTasksTab tab) {
        this.tab = tab;
    }

    @Override
    public Object[] getElements(final Object inputElement) {
        return ((List<?>) inputElement).toArray();
    }
}

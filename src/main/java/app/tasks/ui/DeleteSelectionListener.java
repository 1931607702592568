/*
 * Forwards each selection event to the tab given at construction; the event's contents are never
 * read, so every click reaches deleteSelectedTasks.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the tool bar's Delete click on to LocalTasksTab.deleteSelectedTasks.
 */
class DeleteSelectionListener extends SelectionAdapter {

    final LocalTasksTab tab;

    DeleteSelectionListener(final LocalTasksTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        tab.deleteSelectedTasks();
    }
}

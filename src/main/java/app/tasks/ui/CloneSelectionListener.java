/*
 * Forwards each selection event to the tab given at construction; the event's contents are never
 * read, so every click reaches cloneSelectedTasks.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the tool bar's Clone click on to LocalTasksTab.cloneSelectedTasks.
 */
class CloneSelectionListener extends SelectionAdapter {

    final LocalTasksTab tab;

    CloneSelectionListener(final LocalTasksTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        tab.cloneSelectedTasks();
    }
}

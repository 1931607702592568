/*
 * Forwards each selection event to the tab given at construction; the event's contents are never
 * read, so every click reaches unscheduleSelectedTasks on the tab.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the tool bar's Unschedule click on to LocalTasksTab.unscheduleSelectedTasks.
 */
class UnscheduleSelectionListener extends SelectionAdapter {

    final LocalTasksTab tab;

    UnscheduleSelectionListener(final LocalTasksTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        tab.unscheduleSelectedTasks();
    }
}

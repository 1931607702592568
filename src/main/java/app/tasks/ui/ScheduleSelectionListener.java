/*
 * Forwards each selection event to the tab given at construction; the event's contents are never
 * read, so every click reaches scheduleSelectedTasks.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the tool bar's Schedule click on to LocalTasksTab.scheduleSelectedTasks.
 */
class ScheduleSelectionListener extends SelectionAdapter {

    final LocalTasksTab tab;

    ScheduleSelectionListener(final LocalTasksTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        tab.scheduleSelectedTasks();
    }
}

package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the tool bar's Run click on to LocalTasksTab.runSelectedTasks.
 */
class RunSelectionListener extends SelectionAdapter {

    final LocalTasksTab tab;

    RunSelectionListener(final LocalTasksTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        tab.runSelectedTasks();
    }
}

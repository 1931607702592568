package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the tool bar's Edit click on to LocalTasksTab.editSelectedTasks.
 */
class EditSelectionListener extends SelectionAdapter {

    final LocalTasksTab tab;

    EditSelectionListener(final LocalTasksTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        tab.editSelectedTasks();
    }
}

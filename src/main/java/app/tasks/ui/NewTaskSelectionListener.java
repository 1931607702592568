/*
 * Forwards a press of the "New Task" toolbar button to the tab, which asks for a task type and
 * opens that wizard or export.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewTaskSelectionListener extends SelectionAdapter {

    final LocalTasksTab tab;

    NewTaskSelectionListener(final LocalTasksTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        tab.createNewTask();
    }
}

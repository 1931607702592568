package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A click on a sortable column's header moves the column to its next sort order and sorts by it.
 */
class SortColumnSelectionListener extends SelectionAdapter {

    final LocalTasksTab tab;
    final TableColumn column;

    SortColumnSelectionListener(final LocalTasksTab tab, final TableColumn column) {
        super();
        this.tab = tab;
        this.column = column;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        tab.toggleSortOrder(column);
        tab.sortTasks(column);
    }
}

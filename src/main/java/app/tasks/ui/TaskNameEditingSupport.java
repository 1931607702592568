/*
 * Edits a task's name in place: the viewer reads the current name through getValue, shows it in
 * one text editor shared by every row, and passes the typed string to the tab's renameTask.
 */
package app.tasks.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.task.Task;

/**
 * Renames a task in its name cell, through the tab's own rename.
 */
class TaskNameEditingSupport extends EditingSupport {

    final LocalTasksTab tab;
    private final TextCellEditor editor;

    TaskNameEditingSupport(final LocalTasksTab tab, final TableViewer viewer) {
        super(viewer);
        this.tab = tab;
        // Made once on the viewer's table and returned for every element.
        this.editor = new TextCellEditor(viewer.getTable());
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(final Object element) {
        // Any row may be edited; whether the new name is accepted is left to renameTask.
        return true;
    }

    @Override
    protected Object getValue(final Object element) {
        return ((Task) element).getName();
    }

    @Override
    protected void setValue(final Object element, final Object value) {
        tab.renameTask((Task) element, (String) value);
    }
}

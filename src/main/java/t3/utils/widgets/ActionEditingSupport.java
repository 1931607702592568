/*
 * Turns a cell edit into a call of onEdit: the viewer asks canEdit before editing, and that call
 * runs the action.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Editing that runs an action, such as a dialog, instead of opening a cell editor.
 */
public abstract class ActionEditingSupport extends EditingSupport {

    protected ActionEditingSupport(final ColumnViewer viewer) {
        super(viewer);
    }

    protected abstract void onEdit(Object element);

    /**
     * Returning false after the action means no cell editor is opened, so the remaining methods
     * only satisfy EditingSupport.
     */
    @Override
    protected boolean canEdit(final Object element) {
        onEdit(element);
        return false;
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        return null;
    }

    @Override
    protected Object getValue(final Object element) {
        return null;
    }

    @Override
    protected void setValue(final Object element, final Object value) {
    }
}

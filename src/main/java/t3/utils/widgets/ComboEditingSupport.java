/*
 * Lets a cell be edited through a read-only combo of options supplied per element: getCellEditor
 * fetches and labels the options, getValue turns the current option into its index, and setValue
 * maps the chosen index back and applies it.
 */
package t3.utils.widgets;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing that chooses one of the element's options in a read-only combo.
 */
public abstract class ComboEditingSupport extends EditingSupport {

    /**
     * Holds the options from the last getCellEditor call; getValue and setValue index into it, so
     * they rely on that call having been made for the same element.
     */
    private Object[] options = new Object[0];
    private ComboBoxCellEditor editor;

    protected ComboEditingSupport(final ColumnViewer viewer) {
        super(viewer);
    }

    protected abstract Object[] getOptions(Object element);

    protected abstract void applyOption(Object element, Object value);

    protected abstract Object getCurrentOption(Object element);

    protected abstract String getOptionLabel(Object value);

    @Override
    protected boolean canEdit(final Object element) {
        return true;
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        options = getOptions(element);
        // One combo editor is created lazily, and only its items are replaced on each edit.
        if (editor == null) {
            editor = new ComboBoxCellEditor((Composite) getViewer().getControl(), new String[0], SWT.READ_ONLY);
        }
        editor.setItems(Arrays.stream(options).map(this::getOptionLabel).toArray(String[]::new));
        return editor;
    }

    @Override
    protected Object getValue(final Object element) {
        // indexOf gives -1 when the current option is not in the array, and setValue ignores a
        // negative index, so the element is left unchanged.
        return Arrays.asList(options).indexOf(getCurrentOption(element));
    }

    @Override
    protected void setValue(final Object element, final Object value) {
        final int index = (Integer) value;
        if (index >= 0) {
            applyOption(element, options[index]);
        }
    }
}

/*
 * Creates the program's standard controls on a parent, each constant building its kind in its own
 * create; both table constants share one helper and differ only in the extra style bit.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The program's standard widgets.
 */
public enum WidgetFactory {

    TOOL_BAR {
        @Override
        public Control create(final Composite parent) {
            return new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        }
    },

    TABLE {
        @Override
        public Control create(final Composite parent) {
            return table(parent, SWT.NONE);
        }
    },

    /** A table with a check box in each row, for a CheckboxTableViewer. */
    CHECK_TABLE {
        @Override
        public Control create(final Composite parent) {
            return table(parent, SWT.CHECK);
        }
    };

    public abstract Control create(Composite parent);

    /**
     * Tables allow several selected rows, select whole rows, have a border and show headers and
     * grid lines; the caller's style is added to these bits, and SWT.NONE adds nothing.
     */
    private static Table table(final Composite parent, final int style) {
        final Table table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | style);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        return table;
    }
}

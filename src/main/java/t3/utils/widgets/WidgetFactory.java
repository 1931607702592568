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
            final Table table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
            table.setHeaderVisible(true);
            table.setLinesVisible(true);
            return table;
        }
    };

    public abstract Control create(Composite parent);
}

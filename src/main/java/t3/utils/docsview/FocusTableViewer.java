package t3.utils.docsview;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.widgets.Table;

/**
 * A table viewer that holds on to the manager of its focus cell, which lives as long as the viewer.
 */
public class FocusTableViewer extends TableViewer {

    private TableViewerFocusCellManager focusCellManager;

    public FocusTableViewer(final Table table) {
        super(table);
    }

    public void setFocusCellManager(final TableViewerFocusCellManager focusCellManager) {
        this.focusCellManager = focusCellManager;
    }
}

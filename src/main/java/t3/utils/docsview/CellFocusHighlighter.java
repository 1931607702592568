package t3.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;

/**
 * Draws the focused cell of a table in the selection colours.
 */
public class CellFocusHighlighter extends FocusCellOwnerDrawHighlighter {

    public CellFocusHighlighter(final ColumnViewer viewer) {
        super(viewer);
    }
}

/*
 * Limits when a column viewer opens a cell editor to a double click on a cell and a call from
 * code. Single clicks, key presses and traversal never open one.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;

/**
 * Cell editors open on a double click and from code.
 */
public class EditorActivationStrategy extends ColumnViewerEditorActivationStrategy {

    public EditorActivationStrategy(final ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean isEditorActivationEvent(final ColumnViewerEditorActivationEvent event) {
        return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
                || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
    }
}

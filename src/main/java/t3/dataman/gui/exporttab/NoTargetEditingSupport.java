/*
 * Keeps the target column read-only: canEdit always answers false, so the viewer never opens an
 * editor, and the null returns and the empty setValue do not come into play.
 */
package t3.dataman.gui.exporttab;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * The target column while no target is chosen: its cells cannot be edited.
 */
class NoTargetEditingSupport extends EditingSupport {

  final MainTab tab;

  NoTargetEditingSupport(final MainTab tab, final ColumnViewer viewer) {
    super(viewer);
    this.tab = tab;
  }

  @Override
  protected boolean canEdit(Object element) {
    return false;
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    return null;
  }

  @Override
  protected Object getValue(Object element) {
    return null;
  }

  @Override
  protected void setValue(Object element, Object value) {
  }
}

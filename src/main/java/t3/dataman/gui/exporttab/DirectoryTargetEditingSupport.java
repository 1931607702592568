/*
 * A text cell editor over a unit's target file name, which shows as an empty string when none is
 * set; a non-blank entry is trimmed, stored on the unit and followed by a refresh of the tab's
 * state.
 */
package t3.dataman.gui.exporttab;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.TextUtils;
import t3.utils.sqlexport.ExportUnit;

/**
 * Edits the name of a unit's .sql file in the target directory; a blank name is refused.
 */
class DirectoryTargetEditingSupport extends EditingSupport {

  final MainTab tab;
  private TextCellEditor editor;

  DirectoryTargetEditingSupport(final MainTab tab, final ColumnViewer viewer) {
    super(viewer);
    this.tab = tab;
  }

  @Override
  protected boolean canEdit(Object element) {
    return true;
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    // One editor is made lazily on the viewer's control and reused for every row.
    if (editor == null) {
      editor = new TextCellEditor((Composite)getViewer().getControl());
    }
    return editor;
  }

  @Override
  protected Object getValue(Object element) {
    return TextUtils.nullToEmpty(((ExportUnit)element).getTargetFile());
  }

  @Override
  protected void setValue(Object element, Object value) {
    // A blank or whitespace-only entry keeps the old name and skips the refresh.
    if (!TextUtils.isBlank((String)value)) {
      ((ExportUnit)element).setTargetFile(((String)value).trim());
      tab.controller.refreshState();
    }
  }
}

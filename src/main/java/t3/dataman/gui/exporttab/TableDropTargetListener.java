/*
 * Reorders units by drag and drop: the dragged text is a unit's index in the settings' unit list,
 * and the destination index is that of the unit it is dropped on.
 */
package t3.dataman.gui.exporttab;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.sqlexport.ExportUnit;

/**
 * Drops a dragged unit onto another unit, whose place it takes, or below the rows, to the end.
 */
class TableDropTargetListener extends ViewerDropAdapter {

  final MainTab tab;

  TableDropTargetListener(final MainTab tab, final Viewer viewer) {
    super(viewer);
    this.tab = tab;
  }

  @Override
  public boolean validateDrop(Object target, int operation, TransferData transferType) {
    // Any text transfer is accepted, wherever it is dropped.
    return TextTransfer.getInstance().isSupportedType(transferType);
  }

  @Override
  public boolean performDrop(Object data) {
    List<ExportUnit> units = tab.controller.exportSettings.getUnits();
    Object target = getCurrentTarget();
    tab.controller.exportSettings.moveUnit(
        Integer.parseInt((String)data),
        target == null ? units.size() - 1 : units.indexOf(target)
    );
    return true;
  }
}

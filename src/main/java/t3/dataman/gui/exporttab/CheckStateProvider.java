/*
 * Sets each row's check box from the ExportUnit's included flag and never draws a box grayed.
 */
package t3.dataman.gui.exporttab;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.sqlexport.ExportUnit;

/**
 * A unit's check box shows whether the export job includes it.
 */
class CheckStateProvider implements ICheckStateProvider {

  final MainTab tab;
  final ExportController controller;

  CheckStateProvider(final MainTab tab, final ExportController controller) {
    super();
    this.tab = tab;
    this.controller = controller;
  }

  @Override
  public boolean isChecked(Object element) {
    // Elements are cast to ExportUnit, so the viewer's input must hold only units.
    return ((ExportUnit)element).isIncluded();
  }

  @Override
  public boolean isGrayed(Object element) {
    return false;
  }
}

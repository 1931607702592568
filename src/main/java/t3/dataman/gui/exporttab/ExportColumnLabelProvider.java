package t3.dataman.gui.exporttab;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

import t3.utils.sqlexport.ExportUnit;

/**
 * The base of the unit table's labels: a unit whose last run failed shows red, an excluded unit
 * grey.
 */
class ExportColumnLabelProvider extends ColumnLabelProvider {

  final MainTab tab;

  ExportColumnLabelProvider(final MainTab tab) {
    super();
    this.tab = tab;
  }

  @Override
  public Color getForeground(Object element) {
    ExportUnitRow row = tab.controller.unitRows.get(element);

    if (row != null && row.error != null) {
      return tab.getDisplay().getSystemColor(SWT.COLOR_RED);
    }

    return ((ExportUnit)element).isIncluded() ? null : tab.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
  }
}

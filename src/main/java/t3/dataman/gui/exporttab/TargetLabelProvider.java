/*
 * Shows each unit's target in the Target file/database column: the target database when exporting
 * to a server, otherwise the target file, with null shown as empty text. MainTab refreshes these
 * labels when the target kind changes.
 */
package t3.dataman.gui.exporttab;

import t3.utils.TextUtils;
import t3.utils.sqlexport.ExportUnit;

class TargetLabelProvider extends ExportColumnLabelProvider {

  final MainTab tab;
  final ExportController controller;

  TargetLabelProvider(final MainTab tab, final ExportController controller) {
    super(tab);
    this.tab = tab;
    this.controller = controller;
  }

  @Override
  public String getText(Object element) {
    ExportUnit unit = (ExportUnit)element;

    if (tab.controller.exportSettings.isExportToServer()) {
      return TextUtils.nullToEmpty(unit.getTargetDatabase());
    }

    return TextUtils.nullToEmpty(unit.getTargetFile());
  }
}

/*
 * Labels the source database column with each unit's database name, or an empty string when it has
 * none, and keeps the inherited red and grey colours.
 */
package t3.dataman.gui.exporttab;

import t3.utils.TextUtils;
import t3.utils.sqlexport.ExportUnit;

class SourceDatabaseLabelProvider extends ExportColumnLabelProvider {

  final ExportController controller;

  SourceDatabaseLabelProvider(final MainTab tab, final ExportController controller) {
    super(tab);
    this.controller = controller;
  }

  @Override
  public String getText(Object element) {
    return TextUtils.nullToEmpty(((ExportUnit)element).getDatabaseName());
  }
}

/*
 * Shows the unit's source collection name in the Source collection/view column, with a null name
 * shown as empty text.
 */
package t3.dataman.gui.exporttab;

import t3.utils.TextUtils;
import t3.utils.sqlexport.ExportUnit;

class SourceCollectionLabelProvider extends ExportColumnLabelProvider {

  final MainTab tab;
  final ExportController controller;

  SourceCollectionLabelProvider(final MainTab tab, final ExportController controller) {
    super(tab);
    this.tab = tab;
    this.controller = controller;
  }

  @Override
  public String getText(Object element) {
    return TextUtils.nullToEmpty(((ExportUnit)element).getCollectionName());
  }
}

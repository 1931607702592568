/*
 * Supplies the Drop Table Mode column text: the description of the drop mode on the unit's
 * mapping, or null when the unit or its mapping is null.
 */
package t3.dataman.gui.exporttab;

import t3.utils.sqlexport.ExportUnit;

class DropModeLabelProvider extends ExportColumnLabelProvider {

  final MainTab tab;
  final ExportController controller;

  DropModeLabelProvider(final MainTab tab, final ExportController controller) {
    super(tab);
    this.tab = tab;
    this.controller = controller;
  }

  @Override
  public String getText(Object element) {
    ExportUnit unit = (ExportUnit)element;

    if (unit == null) {
      return null;
    }

    var unitMapping = unit.getMapping();

    if (unitMapping == null) {
      return null;
    }

    // String.valueOf shows a null description as the text "null".
    return String.valueOf(unitMapping.getDropTableMode().getDescription());
  }
}

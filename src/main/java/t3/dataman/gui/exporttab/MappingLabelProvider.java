/*
 * Builds the Mapping column text from the name of the schema's root table and the number of tables
 * in it, or "empty" when the unit has no mapping.
 */
package t3.dataman.gui.exporttab;

import t3.utils.sqlexport.ExportUnit;

class MappingLabelProvider extends ExportColumnLabelProvider {

  final MainTab tab;
  final ExportController controller;

  MappingLabelProvider(final MainTab tab, final ExportController controller) {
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
      return "empty";
    }

    int count = unitMapping.getSchema().getTables().size();

    String text = "exports table '" + unitMapping.getRootTable().getName() + "'";

    // Example: a schema of 3 tables with root table 'orders' shows "exports table 'orders' (+2
    // more)"; a single table shows no suffix.
    if (count > 1) {
      text = text + " (+" + (count - 1) + " more)";
    }

    return text;
  }
}

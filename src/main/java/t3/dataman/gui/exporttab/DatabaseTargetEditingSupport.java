/*
 * A combo cell editor for a unit's target database: its options are the databases the server
 * target widget lists, and a chosen one is stored on the unit.
 */
package t3.dataman.gui.exporttab;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.widgets.ComboEditingSupport;

/**
 * Chooses a unit's target database among the databases of the server target.
 */
class DatabaseTargetEditingSupport extends ComboEditingSupport {

  final MainTab tab;

  DatabaseTargetEditingSupport(final MainTab tab, final ColumnViewer viewer) {
    super(viewer);
    this.tab = tab;
  }

  @Override
  protected Object[] getOptions(Object element) {
    return tab.controller.serverTargetWidget.getDatabases().toArray();
  }

  @Override
  protected void applyOption(Object element, Object value) {
    ((ExportUnit)element).setTargetDatabase((String)value);
    // Relabels the table and saves the tab's state, so the new target persists.
    tab.controller.refreshState();
  }

  @Override
  protected Object getCurrentOption(Object element) {
    return ((ExportUnit)element).getTargetDatabase();
  }

  @Override
  protected String getOptionLabel(Object value) {
    // Options are plain database names, so each label is the name itself.
    return (String)value;
  }
}

/*
 * Makes the Source database column respond to an edit by opening the controller's mapping editor;
 * the clicked element itself is not passed on.
 */
package t3.dataman.gui.exporttab;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.ActionEditingSupport;

class SourceDatabaseEditingSupport extends ActionEditingSupport {

  final MainTab tab;
  final ExportController controller;

  SourceDatabaseEditingSupport(final MainTab tab, final ColumnViewer viewer, final ExportController controller) {
    super(viewer);
    this.tab = tab;
    this.controller = controller;
  }

  @Override
  protected void onEdit(Object element) {

    tab.controller.editMappings();
  }
}

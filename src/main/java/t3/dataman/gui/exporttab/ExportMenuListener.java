/*
 * Rebuilds the unit table's context menu each time it opens, from the current selection and
 * connection. Items are collected in a MenuBuilder and then filled into the cleared menu. Most
 * actions are passed to the tab's controller. Include and exclude change the selected units
 * directly, then refresh the viewer and the controller state, just like ticking the row
 * checkboxes.
 */
package t3.dataman.gui.exporttab;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.dataman.gui.ContextMenus;
import t3.dataman.gui.MenuBuilder;
import t3.utils.commands.CommandId;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.widgets.WidgetUtils;

class ExportMenuListener extends MenuAdapter {

  final MainTab tab;
  final ExportController controller;
  final Menu menu;

  ExportMenuListener(
      final MainTab tab,
      final ExportController controller,
      final Menu menu
  ) {
    super();
    this.tab = tab;
    this.controller = controller;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e) {
    // A disposed menu is left alone; otherwise its old items are cleared so entries don't pile up
    // from one opening to the next.
    if (WidgetUtils.isDisposed(menu)) {
      return;
    }

    ContextMenus.clear(menu);

    List<ExportUnit> units = tab.controller.getSelectedUnits();

    MenuBuilder menuBuilder = new MenuBuilder();

    // Add new tables or views to the list of things that we are exporting;

    {
      var connection = tab.controller.getConnection();

      // The item is always shown but is enabled only while a MongoDB connection exists and is
      // connected.
      boolean exportable = (connection != null) && connection.isConnected();

      menuBuilder.add(
          "&Add export units",
          exportable,
          () -> tab.controller.addUnits()
      );
    }

    menuBuilder.addSeparator();

    // Edit the selected export target units;

    if (!units.isEmpty()) {
      // One selected unit gets a label with a mnemonic, several get a plural label; with an empty
      // selection neither edit nor remove is offered.
      String name = units.size() == 1 ? "&Edit mappings" : "Edit selected";

      menuBuilder.add(
          name,
          () -> tab.controller.editMappings()
      );

      name = units.size() == 1 ? "&Remove export unit" : "Remove selected";

      menuBuilder.add(
          name,
          CommandId.GENERAL_REMOVE_ITEM.getFirstAccelerator(),
          () -> tab.controller.removeUnits()
      );
    }

    menuBuilder.addSeparator();

    // Include or exclude the selected units in the export job;

    if (!units.stream().allMatch(ExportUnit::isIncluded)) {
      menuBuilder.add(
          "&Include in job",
          () -> {
            units.forEach(
                unit -> unit.setIncluded(true)
            );
            tab.controller.unitViewer.refresh();
            tab.controller.refreshState();
          }
      );
    }

    if (units.stream().anyMatch(ExportUnit::isIncluded)) {
      menuBuilder.add(
          "E&xclude from job",
          () -> {
            units.forEach(
                unit -> unit.setIncluded(false)
            );
            tab.controller.unitViewer.refresh();
            tab.controller.refreshState();
          }
      );
    }

    menuBuilder.addSeparator();

    // Run the selected units;
    if (!units.isEmpty()) {
      // Run is offered only with a selection and calls the controller's runner.
      String name = units.size() == 1 ? "Run this unit" : "Run selected units";

      menuBuilder.add(
          name,
          tab.controller.runner::run
      );
    }

    ContextMenus.fill(menu, menuBuilder);
  }
}

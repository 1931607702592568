/*
 * Runs the controller's editMappings action when the Mappings button is selected.
 */
package t3.dataman.gui.exporttab;

/**
 * The Mappings button.
 */
class EditMappingsSelectionListener extends ActionSelectionListener {

  EditMappingsSelectionListener(final MainTab tab, final ExportController controller) {
    super(controller::editMappings);
  }
}

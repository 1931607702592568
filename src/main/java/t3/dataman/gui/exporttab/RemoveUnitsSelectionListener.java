/*
 * Runs the controller's removeUnits action when the Remove button is selected.
 */
package t3.dataman.gui.exporttab;

/**
 * The Remove button.
 */
class RemoveUnitsSelectionListener extends ActionSelectionListener {

  RemoveUnitsSelectionListener(final MainTab tab, final ExportController controller) {
    super(controller::removeUnits);
  }
}

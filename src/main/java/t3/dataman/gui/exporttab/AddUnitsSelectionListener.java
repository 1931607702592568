package t3.dataman.gui.exporttab;

/**
 * The Add export units button.
 */
class AddUnitsSelectionListener extends ActionSelectionListener {

  AddUnitsSelectionListener(final MainTab tab, final ExportController controller) {
    super(controller::addUnits);
  }
}

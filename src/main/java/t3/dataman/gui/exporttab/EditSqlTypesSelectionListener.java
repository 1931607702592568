package t3.dataman.gui.exporttab;

/**
 * The Edit SQL types button: the mappings editor, which shows the columns' SQL types.
 */
class EditSqlTypesSelectionListener extends ActionSelectionListener {

  EditSqlTypesSelectionListener(final MainTab tab, final ExportController controller) {
    super(controller::editMappings);
  }
}

package t3.dataman.gui.exporttab;

/**
 * The format combo, whose item i is migrationFormats.get(i).
 */
class FormatSelectionListener extends ActionSelectionListener {

  FormatSelectionListener(final MainTab tab, final ExportController controller) {
    super(() -> controller.exportSettings.setTargetFormat(tab.migrationFormats.get(tab.formatCombo.getSelectionIndex())));
  }
}

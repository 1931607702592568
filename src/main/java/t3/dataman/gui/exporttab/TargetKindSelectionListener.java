package t3.dataman.gui.exporttab;

/**
 * The target kind combo: item 0 exports to a server, whose kind then decides the format, item 1
 * to a directory.
 */
class TargetKindSelectionListener extends ActionSelectionListener {

  TargetKindSelectionListener(final MainTab tab, final ExportController controller) {
    super(() -> {
      controller.exportSettings.setExportToServer(tab.targetKindCombo.getSelectionIndex() == 0);
      controller.followServerFormat();
      tab.refreshTargetEditing();
    });
  }
}

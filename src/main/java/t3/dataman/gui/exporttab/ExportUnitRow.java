package t3.dataman.gui.exporttab;

import t3.utils.sqlexport.ExportUnit;

/**
 * A unit's outcome in the last run: the count of documents exported, or the error that stopped it.
 */
class ExportUnitRow {

  final ExportController controller;
  final ExportUnit unit;
  int documentCount;
  String error;

  ExportUnitRow(final ExportController controller, final ExportUnit unit) {
    this.controller = controller;
    this.unit = unit;
  }

  /** Forgets the outcome; with true the unit's row is relabelled. */
  void reset(boolean relabel) {
    documentCount = 0;
    error = null;

    if (relabel) {
      controller.unitViewer.update(unit, null);
    }
  }
}

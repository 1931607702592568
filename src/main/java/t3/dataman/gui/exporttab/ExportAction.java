/*
 * run exports the table's selected units through applySelection, which checks that a source and a
 * target are ready, then exports the units one by one and adds one report line for each. Each row
 * is cleared first, so it holds only this run's count or error; a failing unit is logged and the
 * loop goes on to the next one. export writes a file or uses a JDBC connection, depending on
 * whether a server was resolved.
 */
package t3.dataman.gui.exporttab;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ServerConnection;
import t3.utils.connman.ServerConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.ExportSettings;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.SqlExporter;
import t3.utils.sqlexport.mongomappings.MongoMapping;

/**
 * Exports units in the chosen format, over JDBC into the server target's database or as .sql files
 * into the target directory. A mapping the user has not edited is first built anew from the
 * documents. Each unit's outcome is kept in its row and reported at the end.
 */
class ExportAction {

  final ExportController controller;

  ExportAction(final ExportController controller) {
    this.controller = controller;
  }

  void run() {
    applySelection(true);
  }

  /**
   * Exports the selected units, or with false every included unit.
   */
  void applySelection(final boolean selected) {
    ExportSettings settings = controller.exportSettings;
    List<ExportUnit> units = selected
        ? controller.getSelectedUnits()
        : settings.getUnits().stream().filter(ExportUnit::isIncluded).collect(Collectors.toList());
    Shell shell = controller.unitViewer.getControl().getShell();

    // An empty choice, or a source or target that is not ready, shows one warning and exports
    // nothing.
    if (units.isEmpty() || !controller.canRun()) {
      MessageDialogs.showWarning(shell, "Export", "Connect a MongoDB source, choose a SQL target and include units to export.");
      return;
    }

    // In directory mode server stays null, and export takes that as the cue to write a file.
    ServerConnection server = settings.isExportToServer()
        ? ServerConnectionManager.getInstance().find(settings.getServerConnectionId())
        : null;
    StringBuilder report = new StringBuilder();

    for (ExportUnit unit : units) {
      ExportUnitRow row = controller.row(unit);
      // false leaves relabelling to the refreshState call after the loop.
      row.reset(false);
      try {
        Iterable<Document> documents = controller.collection(unit).find();
        // An unedited mapping is rebuilt from the current documents and format so that it follows
        // the data; a mapping edited in MappingDialog is kept as it is.
        if (!unit.getMapping().isModified()) {
          unit.setMapping(MongoMapping.fromDocuments(unit.getCollectionName(), documents, settings.getTargetFormat()));
        }
        row.documentCount = export(unit, documents, server);
        report.append(unit.getCollectionName()).append(": ").append(row.documentCount).append(" documents exported\n");
      } catch (IOException | SQLException | RuntimeException e) {
        Logger.error(e, "Export of " + unit.getCollectionName() + " failed");
        row.error = e.toString();
        report.append(unit.getCollectionName()).append(": ").append(row.error).append('\n');
      }
    }

    controller.refreshState();
    MessageDialogs.showMessage(shell, "Export", report.toString());
  }

  private int export(ExportUnit unit, Iterable<Document> documents, ServerConnection server) throws IOException, SQLException {
    if (server == null) {
      // The file name is resolved against the trimmed target directory, and an existing file is
      // overwritten because newBufferedWriter truncates by default.
      try (Writer out = Files.newBufferedWriter(Paths.get(controller.exportSettings.getTargetDirectory().trim(), unit.getTargetFile()))) {
        return SqlExporter.write(unit.getMapping(), controller.exportSettings.getTargetFormat(), documents, out);
      }
    }

    try (java.sql.Connection connection = server.open()) {
      // A unit without its own target database falls back to the server target's chosen database.
      connection.setCatalog(unit.getTargetDatabase() != null ? unit.getTargetDatabase() : controller.serverDatabase);
      return SqlExporter.execute(unit.getMapping(), controller.exportSettings.getTargetFormat(), documents, connection);
    }
  }
}

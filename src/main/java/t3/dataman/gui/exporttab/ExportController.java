package t3.dataman.gui.exporttab;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import t3.sqlnosql.SqlFormat;
import t3.utils.app.AppSettings;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ServerConnectionManager;
import t3.utils.export.target.ServerTargetSelector;
import t3.utils.export.ui.ConnectionSelector;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.ExportSettings;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.MongoMapping;
import t3.utils.state.StatefulView;

/**
 * What an export tab works on: its settings and units, the widgets that MainTab shares with it, and
 * the actions of its buttons and menu. A new controller starts from the last saved settings.
 */
public class ExportController {

  private static final String SETTINGS_KEY = "exportSettings";

  final ExportSettings exportSettings;
  final Map<ExportUnit, ExportUnitRow> unitRows = new HashMap<>();
  final ExportAction runner = new ExportAction(this);

  Composite settingsPanel;
  ConnectionSelector mongoConnectionWidget;
  ServerTargetSelector serverTargetWidget;
  CheckboxTableViewer unitViewer;
  String serverDatabase;     // The server target's chosen database, or null.

  private Connection connection;

  public ExportController() {
    this((Map<?, ?>)AppSettings.getInstance().get(SETTINGS_KEY));
  }

  /**
   * A controller with the settings that ExportTabState saved; null gives the defaults.
   */
  public ExportController(final Map<?, ?> values) {
    exportSettings = ExportSettings.fromMap(values);
    serverDatabase = exportSettings.getServerDatabase();
  }

  /** The MongoDB connection that the settings name. */
  Connection getSource() {
    return ConnectionManager.getInstance().getConnection(exportSettings.getConnectionId());
  }

  /** The MongoDB connection chosen in the tab. */
  Connection getConnection() {
    return connection;
  }

  void setConnection(final Connection connection) {
    this.connection = connection;
  }

  ExportUnitRow row(final ExportUnit unit) {
    return unitRows.computeIfAbsent(unit, u -> new ExportUnitRow(this, u));
  }

  MongoCollection<Document> collection(final ExportUnit unit) {
    return connection.getClient().getDatabase(unit.getDatabaseName()).getCollection(unit.getCollectionName());
  }

  /** True with a connected source and a target: a server database, or an existing directory. */
  boolean canRun() {
    return connection != null && connection.isConnected() && (exportSettings.isExportToServer()
        ? serverDatabase != null
        : new File(StringUtils.trimToEmpty(exportSettings.getTargetDirectory())).isDirectory());
  }

  /**
   * Shows a server target restored from the settings and relabels the units. MainTab's first calls
   * come before its widgets exist.
   */
  void updateControls() {
    if (unitViewer == null) {
      return;
    }
    if (serverTargetWidget.getConnection() == null && serverDatabase != null) {
      serverTargetWidget.select(exportSettings.getServerConnectionId(), serverDatabase);
    }
    unitViewer.refresh();
  }

  /** After a change of the settings or units: updates the controls and saves the tab's state. */
  public void refreshState() {
    updateControls();
    // settingsPanel lies in MainTab's top panel.
    ((StatefulView)settingsPanel.getParent().getParent()).notifyStateChanged();
  }

  /** A new tab's source is the first connected MongoDB connection, when the settings name none. */
  void initializeDefaults() {
    if (connection == null) {
      ConnectionManager.getInstance().getConnections().stream().filter(Connection::isConnected).findFirst()
          .ifPresent(c -> mongoConnectionWidget.selectConnection(c.getId()));
    }
  }

  /** In server mode the format is that of the server's kind. */
  void followServerFormat() {
    ServerConnection server = ServerConnectionManager.getInstance().find(exportSettings.getServerConnectionId());
    if (exportSettings.isExportToServer() && server != null) {
      exportSettings.setTargetFormat(SqlFormat.forJdbcUrl(server.getUri()));
    }
  }

  /**
   * Saves the settings, without the units, for the next new tab. With true it first takes the
   * server target chosen in its widget, whose database becomes every unit's target.
   */
  void saveSettings(final boolean takeTarget) {
    if (takeTarget) {
      serverDatabase = serverTargetWidget.getDatabase();
      exportSettings.getUnits().forEach(unit -> unit.setTargetDatabase(serverDatabase));
      exportSettings.setServerTarget(serverTargetWidget.getConnection().getId(), serverDatabase);
      followServerFormat();
    }
    AppSettings.getInstance().put(SETTINGS_KEY, exportSettings.toMap(false));
  }

  void resetTarget() {
    serverDatabase = null;
    exportSettings.setServerTarget(null, null);
  }

  @SuppressWarnings("unchecked")
  List<ExportUnit> getSelectedUnits() {
    return new ArrayList<>(unitViewer.getStructuredSelection().toList());
  }

  /**
   * Asks for collections of the source and adds a unit for each, mapped from its documents. A
   * source that cannot be listed is reported and nothing is added.
   */
  void addUnits() {
    MongoClient client = connection.getClient();
    List<String> names = new ArrayList<>();
    try {
      for (String database : client.listDatabaseNames()) {
        if (!Set.of("admin", "config", "local").contains(database)) {
          for (String collection : client.getDatabase(database).listCollectionNames()) {
            names.add(database + "." + collection);
          }
        }
      }
    } catch (MongoException e) {
      MessageDialogs.showError(unitViewer.getControl().getShell(), "Add export units", e);
      return;
    }

    AddUnitsDialog dialog = new AddUnitsDialog(unitViewer.getControl().getShell(), names);
    if (dialog.open() == Window.OK) {
      List<ExportUnit> units = new ArrayList<>();
      for (String name : dialog.chosen) {
        String collection = name.substring(name.indexOf('.') + 1);
        ExportUnit unit = new ExportUnit(name.substring(0, name.indexOf('.')), collection, null);
        unit.setMapping(MongoMapping.fromDocuments(collection, collection(unit).find(), exportSettings.getTargetFormat()));
        unit.setTargetDatabase(serverDatabase);
        units.add(unit);
      }
      exportSettings.addUnits(units);
    }
  }

  /** Opens the mappings editor over the selected units, or all units when none is selected. */
  void editMappings() {
    List<ExportUnit> units = getSelectedUnits().isEmpty() ? exportSettings.getUnits() : getSelectedUnits();
    if (!units.isEmpty() && new MappingDialog(unitViewer.getControl().getShell(), units).open() == Window.OK) {
      refreshState();
    }
  }

  void removeUnits() {
    List<ExportUnit> units = getSelectedUnits();
    units.forEach(unitRows::remove);
    exportSettings.removeUnits(units);
  }
}

/*
 * Two read-only combos: the first lists the SQL server connections, and the second lists the
 * databases of the chosen connection. Choosing a connection opens it over JDBC to fill the
 * database list and resets the listener's target. When exactly one database comes back, that
 * database is selected and reported; choosing a database reports it too. initialize must run
 * before any selection, because the connection list stays empty until then.
 */
package t3.utils.export.target;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.sqlnosql.SqlFormat;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ServerConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Chooses a SQL server connection and one of its databases: any of a MySQL or MariaDB server, else
 * the one its URL names, where its JDBC connections write. A single database is chosen at once.
 */
public class ServerTargetSelector {

    private final TargetSelectionListener listener;
    private final boolean selectFirst;
    private final Combo connectionCombo;
    private final Combo databaseCombo;
    /**
     * Parallel to the connection combo's items: combo index i is connections.get(i).
     */
    private final List<ServerConnection> connections = new ArrayList<>();
    /**
     * Parallel to the database combo's items, and refilled on each loadDatabases.
     */
    private final List<String> databases = new ArrayList<>();

    /** With selectFirst, initialize chooses the first connection. */
    public ServerTargetSelector(final Composite parent, final TargetSelectionListener listener, final boolean selectFirst) {
        this.listener = listener;
        this.selectFirst = selectFirst;
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        connectionCombo = new Combo(panel, SWT.READ_ONLY);
        databaseCombo = new Combo(panel, SWT.READ_ONLY);
        databaseCombo.setLayoutData(GridDataBuilder.swtDefaults().hint(150, SWT.DEFAULT).create());
        connectionCombo.addListener(SWT.Selection, e -> connectionSelected());
        databaseCombo.addListener(SWT.Selection, e -> listener.onTargetSelected());
    }

    public void initialize() {
        // The connections are copied here so that combo indexes map onto this list.
        connections.addAll(ServerConnectionManager.getInstance().getConnections());
        connectionCombo.setItems(connections.stream().map(ServerConnection::getName).toArray(String[]::new));
        if (selectFirst && !connections.isEmpty()) {
            connectionCombo.select(0);
            connectionSelected();
        }
    }

    private void connectionSelected() {
        loadDatabases();
        // The reset comes after the reload, whose setItems clears the database selection, so the
        // listener sees the new list with nothing chosen.
        listener.onTargetReset();
        // With one database, which any non-MySQL server gives, it is chosen at once; with zero or
        // several, the user must choose.
        if (databases.size() == 1) {
            databaseCombo.select(0);
            listener.onTargetSelected();
        }
    }

    private void loadDatabases() {
        databases.clear();
        // getConnection reads the combo's current selection, so a connection must be selected
        // before this runs. The JDBC connection is closed once the names are read.
        try (Connection connection = getConnection().open()) {
            // MySQL URLs list every catalog that the server reports; any other server gives only
            // the connection's current catalog.
            if (SqlFormat.forJdbcUrl(getConnection().getUri()) == SqlFormat.MYSQL) {
                try (ResultSet catalogs = connection.getMetaData().getCatalogs()) {
                    while (catalogs.next()) {
                        databases.add(catalogs.getString(1));
                    }
                }
            } else {
                databases.add(connection.getCatalog());
            }
        } catch (SQLException e) {
            // On failure the error is shown, and the list keeps only what was read before the
            // failure.
            MessageDialogs.showError(connectionCombo.getShell(), "Connection failed", e);
        }
        databaseCombo.setItems(databases.toArray(new String[0]));
    }

    /** Shows a target chosen before, without telling the listener. */
    public void select(final UUID connectionId, final String database) {
        // find gives null for an unknown id, and indexOf(null) is -1 here, so an unknown
        // connection leaves both combos as they are.
        final int index = connections.indexOf(ServerConnectionManager.getInstance().find(connectionId));
        if (index >= 0) {
            connectionCombo.select(index);
            loadDatabases();
            // A database that is no longer listed gives -1, which Combo.select ignores as out of
            // range.
            databaseCombo.select(databases.indexOf(database));
        }
    }

    public ServerConnection getConnection() {
        final int index = connectionCombo.getSelectionIndex();
        // null when no connection is selected.
        return index < 0 ? null : connections.get(index);
    }

    public String getDatabase() {
        final int index = databaseCombo.getSelectionIndex();
        return index < 0 ? null : databases.get(index);
    }

    public List<String> getDatabases() {
        return databases;
    }
}

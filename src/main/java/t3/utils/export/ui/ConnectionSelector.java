/*
 * Lists the connection manager's connections by name in a read-only combo and maps the chosen
 * index back to a Connection for each registered consumer. A user's choice and selectConnection
 * both go through fire, so listeners see the same path either way.
 */
package t3.utils.export.ui;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.widgets.GridDataBuilder;

/**
 * A label and a combo of the MongoDB connections, made in a parent of two columns. Choosing a
 * connection connects it when the selector was made to, and tells the listeners.
 */
public final class ConnectionSelector {

    private final Combo combo;
    private final boolean connect;
    /**
     * Copy-on-write, so a listener may register another while fire is iterating.
     */
    private final List<Consumer<Connection>> listeners = new CopyOnWriteArrayList<>();

    private ConnectionSelector(final Composite parent, final String label, final boolean connect) {
        this.connect = connect;
        new Label(parent, SWT.NONE).setText(label);
        combo = new Combo(parent, SWT.READ_ONLY);
        combo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Items are set only here, but fire maps an index back through a fresh connections() call,
        // so the two agree only while the manager's list keeps this order.
        combo.setItems(connections().stream().map(Connection::getName).toArray(String[]::new));
        combo.addListener(SWT.Selection, e -> fire());
    }

    public static ConnectionSelector create(final Composite parent, final String label, final boolean connect) {
        return new ConnectionSelector(parent, label, connect);
    }

    private static List<Connection> connections() {
        return ConnectionManager.getInstance().getConnections();
    }

    public void addConnectionListener(final Consumer<Connection> listener) {
        listeners.add(listener);
    }

    public void selectConnection(final UUID id) {
        // An id whose connection is not in the list gives index -1, which SWT's select ignores, so
        // listeners are told of whatever was selected before.
        combo.select(connections().indexOf(ConnectionManager.getInstance().getConnection(id)));
        fire();
    }

    private void fire() {
        final int index = combo.getSelectionIndex();
        final Connection connection = index < 0 ? null : connections().get(index);
        if (connection != null && connect) {
            connection.getClient();
        }
        listeners.forEach(l -> l.accept(connection));
    }
}

package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.connman.events.ConnectionNotifier;

/**
 * The MongoDB connections of the connections file.
 */
public final class ConnectionManager {

    private static ConnectionManager instance;

    private final List<Connection> connections = new ArrayList<>();
    private final ConnectionNotifier changeNotifier = new ConnectionNotifier();

    private ConnectionManager() {
        for (Object[] entry : ConnectionsFile.read("mongodb")) {
            connections.add(new Connection((UUID) entry[0], (String) entry[1], (String) entry[2]));
        }
    }

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public List<Connection> getConnections() {
        return connections;
    }

    /**
     * The id is an Object because tasks list their connection ids in raw lists.
     */
    public Connection getConnection(final Object id) {
        return connections.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * The connection with this id, for a unit loaded from a task file. A connection that the file no
     * longer lists keeps its id but has no URI, so that the task can tell that it is gone.
     */
    public Connection resolve(final UUID id) {
        if (id == null) {
            return null;
        }
        final Connection connection = getConnection(id);
        return connection != null ? connection : new Connection(id, id.toString(), null);
    }

    public ConnectionNotifier getChangeNotifier() {
        return changeNotifier;
    }
}

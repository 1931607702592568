/*
 * A lazily built singleton that holds the SQL server connections. On the first getInstance it
 * reads the connections file's entries whose URI starts with jdbc: and wraps each in a
 * ServerConnection. The list is read once.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.connman.events.ConnectionNotifier;

/**
 * The SQL server connections of the connections file.
 */
public final class ServerConnectionManager {

    private static ServerConnectionManager instance;

    private final List<ServerConnection> connections = new ArrayList<>();
    private final ConnectionNotifier changeNotifier = new ConnectionNotifier();

    private ServerConnectionManager() {
        // The casts rely on ConnectionsFile.read putting a UUID, a name and a URI in each array,
        // in that order.
        for (Object[] entry : ConnectionsFile.read("jdbc:")) {
            connections.add(new ServerConnection((UUID) entry[0], (String) entry[1], (String) entry[2]));
        }
    }

    public static synchronized ServerConnectionManager getInstance() {
        if (instance == null) {
            instance = new ServerConnectionManager();
        }
        return instance;
    }

    /**
     * This is the live list; ServerTargetSelector copies it into its own list for its combo.
     */
    public List<ServerConnection> getConnections() {
        return connections;
    }

    /**
     * Gives null when no entry has the id, including for a null id.
     */
    public ServerConnection find(final UUID id) {
        return connections.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    public ConnectionNotifier getChangeNotifier() {
        return changeNotifier;
    }
}

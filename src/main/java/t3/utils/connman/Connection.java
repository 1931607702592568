/*
 * One named MongoDB URI with a UUID, whose MongoClient is made lazily. getClient builds the client
 * on its first call and then fires the manager's change notifier, and isConnected reports whether
 * that has happened. Both methods lock on the connection, so two threads cannot each build a
 * client.
 */
package t3.utils.connman;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

import java.util.UUID;

/**
 * A MongoDB connection of the connections file. It connects on first use.
 */
public class Connection {

    private final UUID id;
    private final String name;
    private final String uri;
    /**
     * Null until the first getClient, and guarded by this object's lock.
     */
    private MongoClient client;

    Connection(final UUID id, final String name, final String uri) {
        this.id = id;
        this.name = name;
        this.uri = uri;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public synchronized boolean isConnected() {
        return client != null;
    }

    public synchronized MongoClient getClient() {
        if (client == null) {
            client = new MongoClient(new MongoClientURI(uri));
            // Listeners are told only after client is set, so a listener that calls isConnected
            // sees true.
            ConnectionManager.getInstance().getChangeNotifier().fire();
        }
        return client;
    }

    @Override
    public String toString() {
        return name;
    }
}

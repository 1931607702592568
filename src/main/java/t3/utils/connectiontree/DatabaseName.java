package t3.utils.connectiontree;

import com.mongodb.client.MongoDatabase;

import t3.utils.connman.Connection;

/**
 * A database of a MongoDB connection: its name, and the way to open it.
 */
public final class DatabaseName {

    private final Connection connection;
    private final String name;

    public DatabaseName(final Connection connection, final String name) {
        this.connection = connection;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MongoDatabase open() {
        return connection.getClient().getDatabase(name);
    }

    @Override
    public String toString() {
        return name;
    }
}

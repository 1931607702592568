package t3.utils.connectiontree;

/**
 * The client through which a database node and its collections are reached, bound to the node's
 * database.
 */
public final class DatabaseClient {

    private final DatabaseName databaseName;

    DatabaseClient(final DatabaseName databaseName) {
        this.databaseName = databaseName;
    }

    public DatabaseName getDatabaseName() {
        return databaseName;
    }
}

package t3.utils.connman;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.UUID;

/**
 * A SQL server connection of the connections file: a JDBC URL, with user and password in it.
 */
public class ServerConnection {

    private final UUID id;
    private final String name;
    private final String uri;

    ServerConnection(final UUID id, final String name, final String uri) {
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

    public java.sql.Connection open() throws SQLException {
        return DriverManager.getConnection(uri);
    }

    @Override
    public String toString() {
        return name;
    }
}

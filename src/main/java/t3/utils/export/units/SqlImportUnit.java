package t3.utils.export.units;

import com.mongodb.client.MongoCollection;

import java.sql.Array;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.bson.codecs.configuration.CodecConfigurationException;
import org.bson.codecs.configuration.CodecRegistry;
import org.pmw.tinylog.Logger;

import t3.task.ImportUnit;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ServerConnectionManager;

/**
 * Imports the rows of a SQL table, read over JDBC from a SQL server connection, into a collection,
 * one document per row.
 */
public class SqlImportUnit extends ImportUnit {

    private final UUID serverConnectionId;
    private final String table;
    private final UUID connectionId;
    private final String database;
    private final String collection;

    public SqlImportUnit(final UUID serverConnectionId, final String table, final UUID connectionId, final String database,
            final String collection) {
        this.serverConnectionId = serverConnectionId;
        this.table = table;
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    public static SqlImportUnit fromMap(final Map map) {
        return new SqlImportUnit(uuid(map.get("serverConnectionId")), (String) map.get("table"), uuid(map.get("connectionId")),
                (String) map.get("database"), (String) map.get("collection"));
    }

    private static UUID uuid(final Object id) {
        return id == null ? null : UUID.fromString((String) id);
    }

    @Override
    public Map toMap() {
        final Map map = new HashMap();
        map.put("type", "SqlImportUnit");
        map.put("serverConnectionId", serverConnectionId == null ? null : serverConnectionId.toString());
        map.put("table", table);
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }

    @Override
    public String describe() {
        final ServerConnection server = ServerConnectionManager.getInstance().find(serverConnectionId);
        return "Source: " + (server == null ? serverConnectionId : server.getName()) + " / " + table + "\nTarget: "
                + ConnectionManager.getInstance().resolve(connectionId) + " / " + database + "." + collection;
    }

    public String getSummary() {
        return "Import from SQL\n\n" + describe();
    }

    /**
     * The id of the SQL server connection that the rows are read from.
     */
    public UUID getTarget() {
        return serverConnectionId;
    }

    /**
     * The id of the MongoDB connection that the rows are imported into.
     */
    public UUID getConnectionId() {
        return connectionId;
    }

    private String getJdbcUrl() {
        final ServerConnection server = ServerConnectionManager.getInstance().find(serverConnectionId);
        return server == null ? "" : server.getUri();
    }

    public boolean usesOracle() {
        return getJdbcUrl().startsWith("jdbc:oracle:");
    }

    public boolean usesSybase() {
        return getJdbcUrl().startsWith("jdbc:sybase:") || getJdbcUrl().startsWith("jdbc:jtds:sybase:");
    }

    /**
     * True when no JDBC driver of this program serves the server's URL. A missing server connection
     * is not judged here: the task's connection check reports it.
     */
    public boolean isUnsupported() {
        final String url = getJdbcUrl();
        if (url.isEmpty()) {
            return false;
        }
        try {
            DriverManager.getDriver(url);
            return false;
        } catch (SQLException e) {
            return true;
        }
    }

    /**
     * Reads every row of the table and inserts one document per row, its fields named by the
     * columns.
     */
    public void execute() throws SQLException {
        final ServerConnection server = ServerConnectionManager.getInstance().find(serverConnectionId);
        final MongoCollection<Document> target = ConnectionManager.getInstance().getConnection(connectionId).getClient()
                .getDatabase(database).getCollection(collection);
        final List<Document> documents = new ArrayList<>();
        try (java.sql.Connection connection = server.open();
                Statement statement = connection.createStatement();
                ResultSet rows = statement.executeQuery("SELECT * FROM " + table)) {
            final ResultSetMetaData columns = rows.getMetaData();
            while (rows.next()) {
                final Document document = new Document();
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    document.put(columns.getColumnLabel(i), toBsonValue(rows.getObject(i), target.getCodecRegistry()));
                }
                documents.add(document);
            }
        }
        if (!documents.isEmpty()) {
            target.insertMany(documents);
        }
        Logger.info("SQL import of {} wrote {} documents into {}.{}", table, documents.size(), database, collection);
    }

    /**
     * A column's value as the MongoDB driver writes it: SQL dates and times become dates, an array
     * the list of its elements, and a value that the driver has no codec for (a driver's own JSON
     * object, say) its text.
     */
    private static Object toBsonValue(final Object value, final CodecRegistry codecs) throws SQLException {
        final Object plain = value instanceof Array ? ((Array) value).getArray() : value;
        if (plain instanceof Object[]) {
            final List<Object> elements = new ArrayList<>();
            for (Object element : (Object[]) plain) {
                elements.add(toBsonValue(element, codecs));
            }
            return elements;
        }
        if (plain instanceof Date) {
            return new Date(((Date) plain).getTime());
        }
        if (plain != null) {
            try {
                codecs.get(plain.getClass());
            } catch (CodecConfigurationException e) {
                return plain.toString();
            }
        }
        return plain;
    }
}

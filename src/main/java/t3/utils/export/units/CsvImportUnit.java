package t3.utils.export.units;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.task.ImportUnit;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * Imports a CSV file with a header row into a collection, one document per row.
 */
public class CsvImportUnit extends ImportUnit {

    private final String file;
    private final Connection connection;
    private final String database;
    private final String collection;

    public CsvImportUnit(final String file, final Connection connection, final String database, final String collection) {
        this.file = file;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public static CsvImportUnit fromMap(final Map map) {
        final String connectionId = (String) map.get("connectionId");
        return new CsvImportUnit((String) map.get("file"),
                ConnectionManager.getInstance().resolve(connectionId == null ? null : UUID.fromString(connectionId)),
                (String) map.get("database"), (String) map.get("collection"));
    }

    @Override
    public Map toMap() {
        final Map map = new HashMap();
        map.put("type", "CSVImportUnit");
        map.put("file", file);
        map.put("connectionId", connection == null ? null : connection.getId().toString());
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }

    @Override
    public String describe() {
        return "File: " + file + "\nTarget: " + connection + " / " + database + "." + collection;
    }

    public String getFile() {
        return file;
    }

    /**
     * The connection that the rows are imported into.
     */
    public Connection getSourceConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }
}

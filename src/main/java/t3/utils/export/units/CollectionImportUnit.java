/*
 * Holds the source and the target of a collection copy, each as a connection, a database and a
 * collection name, and turns them into a plain map and back. Connections go into the map as their
 * UUID strings and are found again through the connection manager on load; describe renders both
 * ends for display.
 */
package t3.utils.export.units;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.task.ImportUnit;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * Copies the documents of a source collection into a target collection.
 */
public class CollectionImportUnit extends ImportUnit {

    private final Connection sourceConnection;
    private final String sourceDatabase;
    private final String sourceCollection;
    private final Connection targetConnection;
    private final String targetDatabase;
    private final String targetCollection;

    public CollectionImportUnit(final Connection sourceConnection, final String sourceDatabase, final String sourceCollection,
            final Connection targetConnection, final String targetDatabase, final String targetCollection) {
        this.sourceConnection = sourceConnection;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        this.targetConnection = targetConnection;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
    }

    public static CollectionImportUnit fromMap(final Map map) {
        // Reads the keys that toMap writes, so a map from toMap rebuilds the same names and the
        // connections that the manager resolves for the two ids.
        return new CollectionImportUnit(connection(map.get("sourceConnectionId")), (String) map.get("sourceDatabase"),
                (String) map.get("sourceCollection"), connection(map.get("targetConnectionId")), (String) map.get("targetDatabase"),
                (String) map.get("targetCollection"));
    }

    private static Connection connection(final Object id) {
        // A missing id reaches resolve as null; a value that is not a UUID string makes
        // UUID.fromString throw IllegalArgumentException, and a non-string value makes the cast
        // throw ClassCastException.
        return ConnectionManager.getInstance().resolve(id == null ? null : UUID.fromString((String) id));
    }

    @Override
    public Map toMap() {
        final Map map = new HashMap();
        // fromMap does not read the type entry back.
        map.put("type", "CollectionImportUnit");
        // A null connection is written as a null id, which fromMap passes on to resolve as null.
        map.put("sourceConnectionId", sourceConnection == null ? null : sourceConnection.getId().toString());
        map.put("sourceDatabase", sourceDatabase);
        map.put("sourceCollection", sourceCollection);
        map.put("targetConnectionId", targetConnection == null ? null : targetConnection.getId().toString());
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        return map;
    }

    @Override
    public String describe() {
        // Connections appear through their toString; null parts print as "null".
        return "Source: " + sourceConnection + " / " + sourceDatabase + "." + sourceCollection + "\nTarget: " + targetConnection + " / "
                + targetDatabase + "." + targetCollection;
    }

    public Connection getSourceConnection() {
        return sourceConnection;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getSourceCollection() {
        return sourceCollection;
    }

    public Connection getTargetConnection() {
        return targetConnection;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }
}

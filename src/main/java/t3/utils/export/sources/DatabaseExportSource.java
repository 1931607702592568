/*
 * Exports a whole database as one entry per collection, keyed by collection name in the order that
 * listCollections gives. Each entry is a find cursor that runs when it is iterated. The source
 * reports itself as not exportable, so the wizard's single-source formats leave it out.
 */
package t3.utils.export.sources;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.Document;

import t3.utils.connectiontree.DatabaseName;

/**
 * A database of the connection tree: every collection in it (its views hold no documents of
 * their own).
 */
public class DatabaseExportSource extends ExportSource {

    private final DatabaseName database;

    public DatabaseExportSource(final DatabaseName database) {
        this.database = database;
    }

    @Override
    public String getDatabaseName() {
        return database.getName();
    }

    @Override
    public Map<String, Iterable<Document>> getCollections() {
        final Map<String, Iterable<Document>> collections = new LinkedHashMap<>();
        for (Document info : database.open().listCollections()) {
            // Views are skipped; an entry with no type counts as a collection.
            if (!"view".equals(info.getString("type"))) {
                collections.put(info.getString("name"), database.open().getCollection(info.getString("name")).find());
            }
        }
        return collections;
    }

    @Override
    public boolean isExportable() {
        return false;
    }

    @Override
    public String toString() {
        return "database " + database;
    }
}

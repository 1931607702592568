package t3.utils.export.sources;

import java.util.Collections;
import java.util.Map;

import org.bson.Document;

import t3.utils.connectiontree.DatabaseName;

/**
 * A view of the connection tree, and the base of the sources read from one collection or view:
 * all of its documents, exported under the source's name.
 */
public class ConnectionTreeSource extends ExportSource {

    protected final DatabaseName database;
    protected final String collection;
    protected final String name;

    public ConnectionTreeSource(final DatabaseName database, final String collection, final String name) {
        this.database = database;
        this.collection = collection;
        this.name = name;
    }

    @Override
    public String getDatabaseName() {
        return database.getName();
    }

    @Override
    public Map<String, Iterable<Document>> getCollections() {
        return Collections.singletonMap(name, documents());
    }

    protected Iterable<Document> documents() {
        return database.open().getCollection(collection).find();
    }

    @Override
    public String toString() {
        return "view " + database + "." + collection;
    }
}

/*
 * Wraps a list of documents already in memory as a source of a single collection, named by the
 * database and collection strings it is given. Nothing is read from a server.
 */
package t3.utils.export.sources;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * Documents already at hand (the selected ones, or those of a cursor), exported under their
 * collection's name.
 */
public class DocumentsExportSource extends ExportSource {

    private final String database;
    private final String collection;
    private final List<Document> documents;

    public DocumentsExportSource(final String database, final String collection, final List<Document> documents) {
        this.database = database;
        this.collection = collection;
        this.documents = documents;
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    @Override
    public Map<String, Iterable<Document>> getCollections() {
        // The list itself is handed out, so the export iterates whatever the list holds at that
        // time.
        return Collections.singletonMap(collection, documents);
    }

    @Override
    public String toString() {
        // The size is read each time, so the description follows changes to the list.
        return documents.size() + " documents of " + database + "." + collection;
    }
}

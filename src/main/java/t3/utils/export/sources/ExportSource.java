package t3.utils.export.sources;

import java.util.Map;

import org.bson.Document;

/**
 * Documents to export, as one or more collections; toString describes the source.
 */
public abstract class ExportSource implements ExportSourceInfo {

    /** The database the documents come from (mongodump's folder). */
    public abstract String getDatabaseName();

    /** The documents of each collection, by the name that the collection is exported under. */
    public abstract Map<String, Iterable<Document>> getCollections();

    @Override
    public boolean isExportable() {
        return true;
    }
}

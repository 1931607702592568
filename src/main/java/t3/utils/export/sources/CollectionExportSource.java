package t3.utils.export.sources;

import t3.utils.connectiontree.DatabaseName;

/**
 * A collection of the connection tree: all of its documents.
 */
public class CollectionExportSource extends ConnectionTreeSource {

    public CollectionExportSource(final DatabaseName database, final String collection) {
        super(database, collection, collection);
    }

    @Override
    public String toString() {
        return "collection " + database + "." + collection;
    }
}

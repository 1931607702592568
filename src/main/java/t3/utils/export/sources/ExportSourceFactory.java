package t3.utils.export.sources;

import t3.utils.connectiontree.CollectionNode;
import t3.utils.connectiontree.DatabaseName;
import t3.utils.connectiontree.DatabaseTreeNode;
import t3.utils.connectiontree.ViewTreeNode;

/**
 * Makes the export source of a connection tree node.
 */
public final class ExportSourceFactory {

    private ExportSourceFactory() {
    }

    /** A database, view or collection source; null for any other node. */
    public static ExportSource create(final Object item) {
        if (item instanceof DatabaseTreeNode) {
            return new DatabaseExportSource(((DatabaseTreeNode) item).getClient().getDatabaseName());
        }
        if (!(item instanceof CollectionNode)) {
            return null;
        }
        final CollectionNode node = (CollectionNode) item;
        final DatabaseName database = node.getConnection().getClient().getDatabaseName();
        return item instanceof ViewTreeNode ? new ConnectionTreeSource(database, node.getCollectionName(), node.getName())
                : new CollectionExportSource(database, node.getCollectionName());
    }
}

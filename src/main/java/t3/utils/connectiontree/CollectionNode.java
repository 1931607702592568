package t3.utils.connectiontree;

/**
 * A collection or view of the connection tree, as a query reaches it.
 */
public interface CollectionNode {

    /** The database node through which the collection is reached. */
    DatabaseTreeNode getConnection();

    String getCollectionName();

    String getName();
}

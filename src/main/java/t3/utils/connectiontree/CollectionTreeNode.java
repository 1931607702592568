/*
 * Keeps the database node that the collection belongs to, which getConnection returns, and uses
 * its own name as the collection name.
 */
package t3.utils.connectiontree;

/**
 * A collection in the connection tree.
 */
public class CollectionTreeNode extends ConnectionTreeItem implements CollectionNode {

    private final DatabaseTreeNode database;

    public CollectionTreeNode(final DatabaseTreeNode database, final String name) {
        this(database, name, COLLECTION);
    }

    /**
     * Lets subclasses pass another kind bit, such as VIEW, while keeping the database link; every
     * kind from COLLECTION up reports no children.
     */
    protected CollectionTreeNode(final DatabaseTreeNode database, final String name, final int kind) {
        super(name, kind);
        this.database = database;
    }

    @Override
    public DatabaseTreeNode getConnection() {
        return database;
    }

    @Override
    public String getCollectionName() {
        return getName();
    }
}

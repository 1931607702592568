package t3.utils.connectiontree;

/**
 * A view in the connection tree: read like a collection.
 */
public class ViewTreeNode extends CollectionTreeNode {

    public ViewTreeNode(final DatabaseTreeNode database, final String name) {
        super(database, name, VIEW);
    }
}

/*
 * A database's node in the tree. It wraps its DatabaseName in a DatabaseClient, which export
 * sources read back. Its children are the database's listCollections entries, split into view and
 * collection nodes by each entry's type field.
 */
package t3.utils.connectiontree;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * A database in the connection tree, with its collections and views.
 */
public class DatabaseTreeNode extends ConnectionTreeItem {

    private final DatabaseClient client;

    public DatabaseTreeNode(final DatabaseName database) {
        super(database.getName(), DATABASE);
        client = new DatabaseClient(database);
    }

    public DatabaseClient getClient() {
        return client;
    }

    @Override
    protected List<ConnectionTreeItem> readChildren() {
        final List<ConnectionTreeItem> collections = new ArrayList<>();
        for (Document info : client.getDatabaseName().open().listCollections()) {
            final String name = info.getString("name");
            // An entry whose type is anything but "view", including a missing type, becomes a
            // collection node.
            collections.add("view".equals(info.getString("type")) ? new ViewTreeNode(this, name) : new CollectionTreeNode(this, name));
        }
        return collections;
    }
}

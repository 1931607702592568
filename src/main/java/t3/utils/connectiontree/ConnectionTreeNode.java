/*
 * A connection's node in the tree, whose children are one database node for each name the MongoDB
 * server lists, and each child is bound to this connection through a DatabaseName.
 */
package t3.utils.connectiontree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.Connection;

/**
 * A MongoDB connection in the connection tree; listing its databases connects it.
 */
public class ConnectionTreeNode extends ConnectionTreeItem {

    private final Connection connection;

    public ConnectionTreeNode(final Connection connection) {
        super(connection.getName(), CONNECTION);
        this.connection = connection;
    }

    @Override
    protected List<ConnectionTreeItem> readChildren() {
        final List<ConnectionTreeItem> databases = new ArrayList<>();
        // getClient builds the MongoClient on its first call, so listing these children is what
        // connects the connection.
        for (String name : connection.getClient().listDatabaseNames()) {
            databases.add(new DatabaseTreeNode(new DatabaseName(connection, name)));
        }
        return databases;
    }
}

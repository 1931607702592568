package t3.utils.connectiontree;

import java.util.Collections;
import java.util.List;

/**
 * A node of the connection tree. Its kind is one bit, so that a mask of kinds says which nodes may
 * be selected; its children are read once, when first asked for.
 */
public abstract class ConnectionTreeItem {

    public static final int CONNECTION = 1;
    public static final int DATABASE = 2;
    public static final int COLLECTION = 4;
    public static final int VIEW = 8;

    private final String name;
    private final int kind;
    private List<ConnectionTreeItem> children;

    protected ConnectionTreeItem(final String name, final int kind) {
        this.name = name;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    public boolean hasChildren() {
        return kind < COLLECTION;
    }

    public List<ConnectionTreeItem> getChildren() {
        if (children == null) {
            children = readChildren();
        }
        return children;
    }

    protected List<ConnectionTreeItem> readChildren() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return name;
    }
}

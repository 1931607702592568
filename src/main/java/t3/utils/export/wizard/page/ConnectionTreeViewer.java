/*
 * Shows the given connection items as an SWT tree and reports each selection change to the
 * listener. The content provider takes the roots from the list and each node's children from the
 * node itself, so the tree follows the item objects directly. Before a selection reaches the
 * listener, every node whose kind has no bit in the mask is dropped. The input is set last, after
 * both providers exist, because the viewer uses them to fill the tree.
 */
package t3.utils.export.wizard.page;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connectiontree.ConnectionTreeItem;
import t3.utils.widgets.GridDataBuilder;

/**
 * A tree of the connections with their databases, collections and views. A selection is handed on
 * with only the nodes whose kind is in the mask of selectable kinds (see ConnectionTreeItem).
 */
class ConnectionTreeViewer extends TreeViewer {

    ConnectionTreeViewer(final Composite parent, final boolean multiple, final int selectableKinds,
            final Consumer<IStructuredSelection> listener, final List<ConnectionTreeItem> connections) {
        super(parent, (multiple ? SWT.MULTI : SWT.SINGLE) | SWT.BORDER);
        getControl().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(final Object input) {
                return connections.toArray();
            }

            @Override
            public Object[] getChildren(final Object item) {
                return ((ConnectionTreeItem) item).getChildren().toArray();
            }

            @Override
            public Object getParent(final Object item) {
                return null;
            }

            @Override
            public boolean hasChildren(final Object item) {
                return ((ConnectionTreeItem) item).hasChildren();
            }
        });
        setLabelProvider(new LabelProvider());
        // Kinds are tested as bit flags: a node passes if its kind shares any bit with the mask.
        // For example, kind 4 passes mask 4|8 and kind 2 does not. A selection holding only
        // rejected nodes reaches the listener as an empty selection.
        addSelectionChangedListener(event -> listener.accept(new StructuredSelection(getStructuredSelection().toList().stream()
                .filter(item -> (((ConnectionTreeItem) item).getKind() & selectableKinds) != 0).toArray())));
        setInput(connections);
    }
}

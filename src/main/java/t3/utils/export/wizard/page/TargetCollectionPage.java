/*
 * Lets the user pick one collection as the copy target. The tree allows a single selection and
 * keeps only collection nodes. Each change stores the first selected node, or null, in the shared
 * export state, then asks the wizard container to refresh its buttons, which reads isPageComplete
 * again.
 */
package t3.utils.export.wizard.page;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connectiontree.CollectionNode;
import t3.utils.connectiontree.ConnectionTreeItem;
import t3.utils.export.ui.wizard.ExportState;
import t3.utils.gui.wizard.WizardPage;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Wizard page for choosing the collection that the documents are copied into.
 */
public class TargetCollectionPage extends WizardPage {

    private final ExportState wizard;

    public TargetCollectionPage(final ExportState wizard) {
        super("target_collection_page");
        setTitle("Choose the target collection");
        setDescription("Select the collection that the documents will be copied into");
        this.wizard = wizard;
    }

    @Override
    protected void createPageContent(final Composite parent) {
        parent.setLayout(GridLayoutBuilder.swtDefaults().margins(15, 15).build());
        new ConnectionTreeViewer(parent, false, ConnectionTreeItem.COLLECTION, this::onSelectionChanged, wizard.connectionTree);
    }

    private void onSelectionChanged(final IStructuredSelection selection) {
        // The filtered selection can be empty, so getFirstElement gives null; this clears an
        // earlier choice and leaves the page incomplete.
        wizard.targetCollection = (CollectionNode) selection.getFirstElement();
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete() {
        // The page counts as complete only while it is shown, so it does not count as complete
        // while another page is current.
        return isCurrentPage() && wizard.targetCollection != null;
    }
}

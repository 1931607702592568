/*
 * Lets the user pick one collection or view from the connection tree and turns it into a single
 * query source in the shared ExportState. Whether that source is a find query or an aggregation
 * query depends on wizard.newSourceType. The tree viewer calls onSelectionChanged, which rewrites
 * selectedSources and singleSource and then asks the container to refresh its buttons, and that
 * refresh re-reads isPageComplete. newSourceType must already be set when the user selects,
 * because the source kind is fixed at that moment.
 */
package t3.utils.export.wizard.page;

import com.mongodb.AggregationOptions;

import java.util.Collections;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connectiontree.CollectionNode;
import t3.utils.connectiontree.CollectionTreeNode;
import t3.utils.connectiontree.ConnectionTreeItem;
import t3.utils.connectiontree.ViewTreeNode;
import t3.utils.export.sources.AggregateQuerySource;
import t3.utils.export.sources.FindQuerySource;
import t3.utils.export.ui.wizard.ExportState;
import t3.utils.export.ui.wizard.components.NewSourceType;
import t3.utils.gui.wizard.WizardPage;
import t3.utils.layout.GridDataBuilder;
import t3.utils.layout.GridLayoutBuilder;

/**
 * Wizard page for selecting the collection to be queried.
 */
public class CollectionSourcePage extends WizardPage {

    /**
     * Shared wizard state: this page reads connectionTree and newSourceType and writes
     * selectedSources and singleSource.
     */
    private ExportState wizard;

    /**
     * Constructs the export source selection page.
     *
     * @param wizard the wizard this page will be hosted in
     */
    public CollectionSourcePage(ExportState wizard) {
        super("Source collection selection");
        setTitle("Choose the source collection to query");
        setDescription("Select a collection or view from the connection tree that you would like to query");
        this.wizard = wizard;
    }

    @Override
    protected void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        Composite contentColumn = new Composite(parent, SWT.NONE);
        contentColumn.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(SWT.DEFAULT, 10).build());
        contentColumn.setLayoutData(GridDataBuilder.create().span(4, 4).grab(true, true).hint(SWT.DEFAULT, 400).build());

        // The type mask combines the COLLECTION and VIEW flags, so the tree is restricted to those
        // two item kinds.
        new ConnectionTreeViewer(contentColumn, false, ConnectionTreeItem.COLLECTION | ConnectionTreeItem.VIEW, this::onSelectionChanged, wizard.connectionTree);
    }

    private void onSelectionChanged(IStructuredSelection selection) {
        // An empty selection or a selection of several items clears the sources, so the page
        // cannot complete.
        if (selection.size() != 1) {
            wizard.selectedSources.clear();
        } else {
            Object selectedItem = selection.getFirstElement();
            if (selectedItem instanceof CollectionTreeNode || selectedItem instanceof ViewTreeNode) {
                // Both accepted node types are handled through the same CollectionNode cast, so
                // each must be a CollectionNode for this to succeed.
                CollectionNode selectedCollection = (CollectionNode) selectedItem;
                wizard.selectedSources.clear();
                // The find source starts with empty "{}" documents and two zero values; the
                // database name comes from the node's connection client.
                if (wizard.newSourceType == NewSourceType.FIND_QUERY) {
                    wizard.selectedSources.add(new FindQuerySource(selectedCollection.getConnection().getClient().getDatabaseName(), selectedCollection.getCollectionName(), selectedCollection.getName(), "{}", "{}", "{}", 0, 0));
                } else if(wizard.newSourceType == NewSourceType.AGGREGATE_QUERY) {
                    // The aggregation source starts with an empty pipeline and default options
                    // from the driver's builder.
                    wizard.selectedSources.add(new AggregateQuerySource(selectedCollection.getConnection().getClient().getDatabaseName(), selectedCollection.getCollectionName(), selectedCollection.getName(), Collections.emptyList(), AggregationOptions.builder().build()));
                }
            } else {
                wizard.selectedSources.clear();
            }
        }

        // True only for exactly one exportable source; the size check runs first, so get(0) is
        // never reached on an empty list.
        wizard.singleSource = (wizard.selectedSources.size() == 1) && wizard.selectedSources.get(0).isExportable();

        // Makes the container re-query isPageComplete after the selection change.
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete() {
        // Besides holding one source, the page must be current and the source's class must match
        // newSourceType; a find source left over after switching to AGGREGATE_QUERY keeps the page
        // incomplete.
        return isCurrentPage() && wizard.selectedSources.size() == 1 && ((wizard.newSourceType == NewSourceType.FIND_QUERY && wizard.selectedSources.get(0) instanceof FindQuerySource) 
                || (wizard.newSourceType == NewSourceType.AGGREGATE_QUERY && wizard.selectedSources.get(0) instanceof AggregateQuerySource));
    }
}

/*
 * Lets the user pick databases, collections and views from the connection tree, converts each pick
 * through ExportSourceFactory, and stores the results in the shared ExportState.selectedSources.
 * Without a format filter any number of items is accepted. With a filter, only a single selected
 * item is considered, and it is kept only if its source class suits that format. Each selection
 * change rebuilds the list and then refreshes the container buttons, which re-reads
 * isPageComplete.
 */
package t3.utils.export.wizard.page;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connectiontree.ConnectionTreeItem;
import t3.utils.export.sources.CollectionExportSource;
import t3.utils.export.sources.ConnectionTreeSource;
import t3.utils.export.sources.DatabaseExportSource;
import t3.utils.export.sources.DocumentsExportSource;
import t3.utils.export.sources.ExportSource;
import t3.utils.export.sources.ExportSourceFactory;
import t3.utils.export.ui.wizard.ExportState;
import t3.utils.export.ui.wizard.components.ExportFormat;
import t3.utils.gui.wizard.WizardPage;
import t3.utils.layout.GridDataBuilder;
import t3.utils.layout.GridLayoutBuilder;

/**
 * Wizard page for selecting connection tree items to export.
 */
public class ConnectionTreeSelectionPage extends WizardPage {

    /**
     * Shared wizard state whose selectedSources list this page clears and fills in place.
     */
    private ExportState wizard;

    /**
     * When non-null, narrows which source classes a selection may produce; null accepts any
     * convertible item.
     */
    private ExportFormat formatFilter = null;

    /**
     * Constructs the export source selection page.
     *
     * @param wizard the wizard this page will be hosted in
     */
    public ConnectionTreeSelectionPage(ExportState wizard) {
        // Delegates with a null filter, giving unrestricted multi-item selection.
        this(wizard, null);
    }

    /**
     * Constructs the export source selection page, only allowing selection of items exportable in the specified
     * format.
     *
     * @param wizard the wizard this page will be hosted in
     * @param formatFilter an export format that the selected item must be able to be exported in
     */
    public ConnectionTreeSelectionPage(ExportState wizard, ExportFormat formatFilter) {
        super("conn_tree_selection_page");
        setTitle("Choose connection tree items to export");
        setDescription("Select any items from the connection tree that you would like to export");
        this.wizard = wizard;
        this.formatFilter = formatFilter;
    }

    @Override
    public void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        Composite contentColumn = new Composite(parent, SWT.NONE);
        contentColumn.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(SWT.DEFAULT, 10).build());
        contentColumn.setLayoutData(GridDataBuilder.create().span(4, 4).grab(true, true).hint(SWT.DEFAULT, 400).build());

        // The tree offers database, collection and view items, combined as a bit mask.
        new ConnectionTreeViewer(contentColumn, true, ConnectionTreeItem.DATABASE | ConnectionTreeItem.COLLECTION | ConnectionTreeItem.VIEW, this::onSelectionChanged, wizard.connectionTree);
    }

    @Override
    public boolean isPageComplete() {
        // Any non-empty source list is enough, since the filtering has already happened in
        // onSelectionChanged.
        return !wizard.selectedSources.isEmpty() && isCurrentPage();
    }

    private void onSelectionChanged(IStructuredSelection selection) {
        // Cleared first so each event rebuilds the list from scratch; a selection that matches
        // nothing leaves it empty and the page incomplete.
        wizard.selectedSources.clear();
        if (formatFilter != null) {
            // With a filter, selecting several items produces no source at all.
            if (selection.size() == 1) {
                // The factory may return null for an item it cannot convert, and that item is
                // skipped.
                ExportSource source = ExportSourceFactory.create(selection.iterator().next());
                if (source != null) {
                    switch (formatFilter) {
                        // CSV, SQL and COLLECTION accept only collection or connection tree
                        // sources; for example, a database source selected here is dropped.
                        case CSV:
                        case SQL:
                        case COLLECTION:
                            if (source instanceof CollectionExportSource || source instanceof ConnectionTreeSource) {
                                wizard.selectedSources.add(source);
                            }
                            break;
                        // MONGODUMP accepts documents, database and collection sources.
                        case MONGODUMP:
                            if (source instanceof DocumentsExportSource || source instanceof DatabaseExportSource || source instanceof CollectionExportSource) {
                                wizard.selectedSources.add(source);
                            }
                            break;
                        // JSON accepts whatever source the factory produced.
                        case JSON:
                            wizard.selectedSources.add(source);
                            break;
                    }
                }
            }
        } else {
            // Non-tree objects in the selection are ignored; selecting a database and two
            // collections yields three sources if the factory converts all three.
            for (Object item : selection.toList()) {
                if (item instanceof ConnectionTreeItem) {
                    ExportSource source = ExportSourceFactory.create(item);
                    if (source != null) {
                        wizard.selectedSources.add(source);
                    }
                }
            }
            // Only this branch updates singleSource; with a filter it keeps its earlier value.
            wizard.singleSource = (wizard.selectedSources.size() == 1) && wizard.selectedSources.get(0).isExportable();
        }

        // Runs on both branches so the Next and Finish buttons track the rebuilt list.
        getWizard().getContainer().updateButtons();
    }
}

/*
 * Drives a JFace wizard whose pages all read and write one shared ExportState. A query result
 * handed in gets its own source page; otherwise the new-source page branches to the tree page or
 * the query page. Every source page leads to the format page, which ends the wizard unless
 * COLLECTION sends it on to the target page. Finish either copies into that collection or, for the
 * file formats, asks for a folder and writes there.
 */
package t3.utils.export.ui.wizard;

import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.pmw.tinylog.Logger;

import t3.utils.connectiontree.CollectionNode;
import t3.utils.export.DocumentExporter;
import t3.utils.export.ui.wizard.components.ExportFormat;
import t3.utils.export.ui.wizard.components.NewSourceType;
import t3.utils.export.wizard.page.CollectionSourcePage;
import t3.utils.export.wizard.page.ConnectionTreeSelectionPage;
import t3.utils.export.wizard.page.ExportFormatPage;
import t3.utils.export.wizard.page.NewSourcePage;
import t3.utils.export.wizard.page.QueryResultSourcePage;
import t3.utils.export.wizard.page.TargetCollectionPage;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The export wizard: the source (connection tree items or a query, or a part of the query result
 * handed in), then the format, then for COLLECTION the target collection. The file formats ask for
 * the target folder on Finish.
 */
public class ExportWizard extends Wizard {

    private final ExportState state;
    private IWizardPage treePage;
    private IWizardPage queryPage;
    private IWizardPage formatPage;
    private IWizardPage targetPage;

    public ExportWizard(final ExportState state) {
        this.state = state;
        setWindowTitle("Export");
    }

    @Override
    public void addPages() {
        if (state.sourceInfo != null) {
            addPage(new QueryResultSourcePage(state));
        } else {
            addPage(new NewSourcePage(state));
            // treePage and queryPage stay null when a query result was handed in; getNextPage
            // returns them only from NewSourcePage, which is not added then.
            addPage(treePage = new ConnectionTreeSelectionPage(state));
            addPage(queryPage = new CollectionSourcePage(state));
        }
        addPage(formatPage = new ExportFormatPage(state));
        addPage(targetPage = new TargetCollectionPage(state));
    }

    @Override
    public IWizardPage getNextPage(final IWizardPage page) {
        if (page instanceof NewSourcePage) {
            return state.newSourceType == NewSourceType.CONNECTION_TREE_ITEM ? treePage : queryPage;
        }
        if (page == formatPage) {
            return state.exportFormat == ExportFormat.COLLECTION ? targetPage : null;
        }
        // Any other page, such as the tree, query or query-result page, leads to the format page;
        // the target page is last.
        return page == targetPage ? null : formatPage;
    }

    /** Only the format page, or the target page after it, finishes. */
    @Override
    public boolean canFinish() {
        final IWizardPage page = getContainer().getCurrentPage();
        return (page == formatPage || page == targetPage) && page.isPageComplete();
    }

    public String getExportDescription() {
        // Each source is shown by its toString; two sources a and b with JSON give "Export a, b as
        // JSON".
        return "Export " + state.selectedSources.stream().map(String::valueOf).collect(Collectors.joining(", ")) + " as "
                + state.exportFormat.getDescriptionTitle();
    }

    @Override
    public boolean performFinish() {
        try {
            final long count;
            if (state.exportFormat == ExportFormat.COLLECTION) {
                final CollectionNode target = state.targetCollection;
                // Copies only the first collection of the first selected source, so COLLECTION
                // needs at least one source with a collection, and a chosen targetCollection.
                count = DocumentExporter.copy(state.selectedSources.get(0).getCollections().values().iterator().next(),
                        target.getConnection().getClient().getDatabaseName().open().getCollection(target.getCollectionName()));
            } else {
                final String folder = askFolder();
                if (folder == null) {
                    // Returning false on cancel keeps the wizard open, so another folder can be
                    // chosen.
                    return false;
                }
                count = DocumentExporter.export(state.exportFormat, state.selectedSources, Paths.get(folder));
            }
            Logger.info("{}: {} documents written", getExportDescription(), count);
            return true;
        } catch (Exception e) {
            Logger.error(e, "Export failed");
            MessageDialogs.showError(getShell(), "Export failed", e);
            return false;
        }
    }

    /** The folder that the files go to, or null when the user cancels. */
    protected String askFolder() {
        final DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setMessage("Choose the folder to export into");
        return dialog.open();
    }
}

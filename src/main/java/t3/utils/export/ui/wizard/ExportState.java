package t3.utils.export.ui.wizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.connectiontree.CollectionNode;
import t3.utils.connectiontree.ConnectionTreeItem;
import t3.utils.connectiontree.ConnectionTreeNode;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.sources.ExportSource;
import t3.utils.export.sources.QueryResultSourceInfo;
import t3.utils.export.ui.wizard.components.ExportFormat;
import t3.utils.export.ui.wizard.components.NewSourceType;
import t3.utils.settings.SettingsStore;
import t3.utils.settings.SettingsManager;

/**
 * What the export wizard's pages choose. The format and the kind of new source start as the pages
 * last stored them.
 */
public class ExportState {

    public List<ExportSource> selectedSources = new ArrayList<>();
    /** True when there is one source, of one collection (see ExportSourceInfo.isExportable). */
    public boolean singleSource;
    public NewSourceType newSourceType;
    public ExportFormat exportFormat;
    /** The query result handed in by a caller, or null for a new export. */
    public final QueryResultSourceInfo sourceInfo;
    /** The tree's connections, shared by the pages that show it. */
    public final List<ConnectionTreeItem> connectionTree = new ArrayList<>();
    /** The collection that the COLLECTION format copies into. */
    public CollectionNode targetCollection;

    public ExportState() {
        this(null);
    }

    public ExportState(final QueryResultSourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
        final SettingsStore settings = SettingsManager.getInstance().getStore("ExportWizard");
        exportFormat = ExportFormat.valueOf(settings.getString("lastSelectedExportFormat", ExportFormat.JSON.name()));
        newSourceType = NewSourceType.valueOf(settings.getString("lastSelectedNewSourceType", NewSourceType.CONNECTION_TREE_ITEM.name()));
        if (sourceInfo != null) {
            // The query result page replaces it, as it is left, with the part last chosen.
            selectedSources = Collections.singletonList(sourceInfo.entireCollectionSource);
            singleSource = true;
        }
        for (Connection connection : ConnectionManager.getInstance().getConnections()) {
            connectionTree.add(new ConnectionTreeNode(connection));
        }
    }
}

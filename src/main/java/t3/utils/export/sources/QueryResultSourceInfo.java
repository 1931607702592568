package t3.utils.export.sources;

/**
 * The parts of a query result that an export may take, as a caller hands them to the wizard; a
 * part that is null cannot be chosen.
 */
public class QueryResultSourceInfo {

    public final ExportSource entireCollectionSource;
    public final ExportSource currentQuerySource;
    public final ExportSource currentCursorSource;
    public final ExportSource selectedDocumentsSource;
    public final boolean entireCollectionEnabled;
    public final boolean currentQueryEnabled;
    public final boolean currentCursorEnabled;
    public final boolean selectedDocumentsEnabled;

    public QueryResultSourceInfo(final ExportSource entireCollection, final ExportSource currentQuery, final ExportSource currentCursor,
            final ExportSource selectedDocuments) {
        entireCollectionSource = entireCollection;
        currentQuerySource = currentQuery;
        currentCursorSource = currentCursor;
        selectedDocumentsSource = selectedDocuments;
        entireCollectionEnabled = entireCollection != null;
        currentQueryEnabled = currentQuery != null;
        currentCursorEnabled = currentCursor != null;
        selectedDocumentsEnabled = selectedDocuments != null;
    }
}

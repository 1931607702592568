package t3.utils.export.ui.wizard.components;

/**
 * The part of a query result that an export takes; CURRENT_QUERY_RESULT is the current cursor.
 */
public enum ExportSourceType {
    ENTIRE_COLLECTION, CURRENT_QUERY, CURRENT_QUERY_RESULT, SELECTED_DOCUMENTS
}

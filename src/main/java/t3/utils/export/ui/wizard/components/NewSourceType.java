package t3.utils.export.ui.wizard.components;

/**
 * Where a new export takes its documents from.
 */
public enum NewSourceType {
    CONNECTION_TREE_ITEM, FIND_QUERY, AGGREGATE_QUERY
}

package t3.utils;

/**
 * The licensed features that the code checks through {@link FeatureFlags}.
 */
public enum Feature {
    PYLO, TASK_SCHEDULING, ORACLE_DB, SYBASE_DB, SQL_EXPORT
}

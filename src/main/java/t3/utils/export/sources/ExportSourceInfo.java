package t3.utils.export.sources;

/**
 * What the wizard asks of every export source.
 */
public interface ExportSourceInfo {

    /**
     * True when the source is one collection of documents, which the single-source formats (CSV,
     * SQL, another collection) can take.
     */
    boolean isExportable();
}

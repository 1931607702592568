package app.tasks.ui;

import t3.dataman.gui.MainWindow;
import t3.utils.Feature;
import t3.utils.FeatureFlags;

/**
 * The kinds of task. The type is the name stored in task files, the description the Task type
 * column's text, and the feature the licence feature that the kind needs, if any.
 */
public enum TaskChoice {

    CSV_IMPORT("CSVImportTask", "Import from CSV", null),
    COLLECTION_IMPORT("CollectionImportTask", "Import from Another Collection", null),
    BSON_FOLDER_IMPORT("BSONFolderImportTask", "Import mongodump folder", null),
    BSON_ARCHIVE_IMPORT("BSONArchiveImportTask", "Import mongodump archive", null),
    JSON_IMPORT("JSONImportTask", "Import from JSON", null),
    SQL_IMPORT("SqlImportTask", "Import from SQL", null),
    MIGRATION_FROM_SQL("MigrationFromSqlTask", "SQL to MongoDB Migration", null),
    MIGRATION_TO_SQL("MigrationToSqlTask", "MongoDB to SQL Migration", Feature.SQL_EXPORT),
    EXPORT("ExportTask", "Export", null),
    DCS("DCSTask", "Data Compare and Sync", null),
    RESCHEMA("ReschemaTask", "Reschema", null),
    DATA_MASKING("DataMaskingTask", "Data Masking", null),
    /** The kind of a task file that could not be read. */
    UNREADABLE("UnreadableTask", "Unreadable task file", null);

    private final String type;
    private final String description;
    private final Feature feature;

    TaskChoice(final String type, final String description, final Feature feature) {
        this.type = type;
        this.description = description;
        this.feature = feature;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A kind tied to no feature is always usable. Otherwise the licence decides, and unless silent,
     * a refusal is shown on the main window.
     */
    public boolean canBeUsedWithCurrentLicense(final boolean silent) {
        if (feature == null) {
            return true;
        }
        return silent ? FeatureFlags.hasFeature(feature) : FeatureFlags.requireFeature(MainWindow.getInstance().getShell(), feature);
    }
}

/*
 * Lists the export formats, each with a short title and a longer text, both read through the
 * getters.
 */
package t3.utils.export.ui.wizard.components;

/**
 * The formats that the export wizard writes, with the texts of their options.
 */
public enum ExportFormat {

    JSON("JSON", "One JSON file per collection, a document on each line."),
    CSV("CSV", "A CSV file with a header row; nested fields are named with dots."),
    SQL("SQL", "A SQL file of INSERT statements for PostgreSQL."),
    MONGODUMP("mongodump", "A folder per database with a .bson file per collection, as mongodump writes them."),
    /**
     * The only format the wizard handles apart from the rest: it leads to the target collection
     * page and copies instead of asking for a folder.
     */
    COLLECTION("Collection", "Copy the documents into another collection.");

    /**
     * Ends ExportWizard's description, as in "... as CSV".
     */
    private final String descriptionTitle;
    private final String descriptionExtra;

    ExportFormat(final String descriptionTitle, final String descriptionExtra) {
        this.descriptionTitle = descriptionTitle;
        this.descriptionExtra = descriptionExtra;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public String getDescriptionExtra() {
        return descriptionExtra;
    }
}

package t3.utils.sqlexport.mongomappings;

/**
 * What an export does with an existing table before it creates the table anew.
 */
public enum DropTableMode {

    NO_DROP("Don't drop"),
    DROP("Drop table"),
    DROP_CASCADE("Drop table with cascade");

    private final String description;

    DropTableMode(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

package app.tasks.ui;

/**
 * What a task licence allows, per unit of work.
 */
public enum LicenseFeature {

    JOB_EXECUTION("Running tasks"), JOB_SCHEDULING("Scheduling tasks");

    private final String description;

    LicenseFeature(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

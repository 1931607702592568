package t3.utils.gui;

import t3.utils.Feature;

/**
 * The texts that tell a user that a feature needs a licence.
 */
public final class FeatureMessages {

    private FeatureMessages() {
    }

    /**
     * The context names the place that asks (a dialog, the export wizard); the text is the same in
     * each.
     */
    public static String get(final Feature feature, final String context) {
        final String name;
        switch (feature) {
            case PYLO:
                name = "Incremental execution";
                break;
            case TASK_SCHEDULING:
                name = "Task scheduling";
                break;
            case ORACLE_DB:
                name = "Oracle connectivity";
                break;
            case SYBASE_DB:
                name = "Sybase connectivity";
                break;
            default:
                name = "SQL export";
                break;
        }
        return name + " needs a licence, and no licence is installed.";
    }
}

package t3.utils.sqlexport;

/**
 * The export settings' properties whose changes are told to listeners; Pylo is the list of units.
 */
public enum ExportSettingsProperty {
    ConnectionId, ExportToServer, TargetDirectory, TargetSqlFormat, ServerTarget, Pylo
}

/*
 * Holds the SQL export settings and reports each change to the registered listeners, naming the
 * property that changed. Each setter stores the value and then fires, so listeners see the new
 * state. toMap and fromMap turn the settings into plain strings, booleans and lists and back
 * again; enums are stored by name and UUIDs as strings. fromMap writes the fields directly, so a
 * restored object fires no events.
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.Getter;

import t3.sqlnosql.SqlFormat;

/**
 * The settings of a SQL migration export: the MongoDB source, the target (a SQL server database or a
 * directory of .sql files), the SQL format and the export units. Each change is told to the change
 * listeners by its property.
 */
@Getter
public class ExportSettings {

    /**
     * No getter is generated for the listeners. The copy-on-write list lets a listener add or
     * remove listeners during fire without a concurrent-modification error.
     */
    @Getter(AccessLevel.NONE)
    private final List<Consumer<ExportSettingsProperty>> listeners = new CopyOnWriteArrayList<>();
    /**
     * The generated getter returns this same list, so changes made through it fire no event;
     * addUnits, removeUnits and moveUnit do fire.
     */
    private final List<ExportUnit> units = new ArrayList<>();
    private UUID connectionId;
    private boolean exportToServer;
    private String targetDirectory;
    /**
     * This default applies to new settings and to fromMap(null).
     */
    private SqlFormat targetFormat = SqlFormat.POSTGRESQL;
    private UUID serverConnectionId;
    private String serverDatabase;

    public void addChangeListener(final Consumer<ExportSettingsProperty> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(final Consumer<ExportSettingsProperty> listener) {
        listeners.remove(listener);
    }

    private void fire(final ExportSettingsProperty property) {
        listeners.forEach(l -> l.accept(property));
    }

    public void setConnectionId(final UUID connectionId) {
        this.connectionId = connectionId;
        fire(ExportSettingsProperty.ConnectionId);
    }

    public void setExportToServer(final boolean exportToServer) {
        this.exportToServer = exportToServer;
        fire(ExportSettingsProperty.ExportToServer);
    }

    public void setTargetDirectory(final String targetDirectory) {
        this.targetDirectory = targetDirectory;
        fire(ExportSettingsProperty.TargetDirectory);
    }

    public void setTargetFormat(final SqlFormat targetFormat) {
        this.targetFormat = targetFormat;
        fire(ExportSettingsProperty.TargetSqlFormat);
    }

    /**
     * Both values change together and fire a single ServerTarget event.
     */
    public void setServerTarget(final UUID serverConnectionId, final String serverDatabase) {
        this.serverConnectionId = serverConnectionId;
        this.serverDatabase = serverDatabase;
        fire(ExportSettingsProperty.ServerTarget);
    }

    public void addUnits(final List<ExportUnit> added) {
        units.addAll(added);
        // Every change to the unit list fires under the Pylo property.
        fire(ExportSettingsProperty.Pylo);
    }

    public void removeUnits(final List<ExportUnit> removed) {
        units.removeAll(removed);
        fire(ExportSettingsProperty.Pylo);
    }

    public void moveUnit(final int from, final int to) {
        // The target index counts in the list after removal. For example, [A,B,C] with from 0 and
        // to 2 gives [B,C] and then [B,C,A]. An index out of range throws before any event fires.
        units.add(to, units.remove(from));
        fire(ExportSettingsProperty.Pylo);
    }

    /**
     * The settings as plain values, with or without the units.
     */
    public Map<String, Object> toMap(final boolean withUnits) {
        final Map<String, Object> map = new HashMap<>();
        // A HashMap is used because it accepts the null values stored here for unset fields.
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("exportToServer", exportToServer);
        map.put("targetDirectory", targetDirectory);
        map.put("targetFormat", targetFormat.name());
        map.put("serverConnectionId", serverConnectionId == null ? null : serverConnectionId.toString());
        map.put("serverDatabase", serverDatabase);
        if (withUnits) {
            final List<Object> list = new ArrayList<>();
            units.forEach(u -> list.add(u.toMap()));
            map.put("units", list);
        }
        return map;
    }

    /**
     * The settings of toMap's values; null gives the defaults.
     */
    public static ExportSettings fromMap(final Map<?, ?> map) {
        final ExportSettings settings = new ExportSettings();
        if (map != null) {
            settings.connectionId = uuid(map.get("connectionId"));
            // Unboxing needs the key present: a map without exportToServer, or without
            // targetFormat at valueOf, throws a NullPointerException.
            settings.exportToServer = (Boolean) map.get("exportToServer");
            settings.targetDirectory = (String) map.get("targetDirectory");
            settings.targetFormat = SqlFormat.valueOf((String) map.get("targetFormat"));
            settings.serverConnectionId = uuid(map.get("serverConnectionId"));
            settings.serverDatabase = (String) map.get("serverDatabase");
            // A missing units entry means no units, so the output of toMap(false) can be read
            // back.
            for (Object unit : map.get("units") != null ? (List<?>) map.get("units") : List.of()) {
                settings.units.add(ExportUnit.fromMap((Map<?, ?>) unit));
            }
        }
        return settings;
    }

    private static UUID uuid(final Object value) {
        return value == null ? null : UUID.fromString((String) value);
    }
}

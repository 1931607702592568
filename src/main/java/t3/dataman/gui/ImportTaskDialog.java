/*
 * Edits an import task through a form built from a flat map of its settings, then builds a
 * replacement task from the edited map. The constructor fills values from the task's unit, or, for
 * a folder task, from its connection id and folder. createDialogArea makes one row per key in
 * FIELD_ORDER order and keeps each control in fields. okPressed reads the controls back into a
 * copy of values and builds result. Callers go through edit, which returns result only after a
 * successful build, and newTask supplies an empty starting task.
 */
package t3.dataman.gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.tasks.ui.TaskChoice;
import t3.task.BSONFolderImportTask;
import t3.task.CSVImportTask;
import t3.task.CollectionImportTask;
import t3.task.ImportUnit;
import t3.task.SqlImportTask;
import t3.task.Task;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnectionManager;
import t3.utils.export.units.BsonImportUnit;
import t3.utils.export.units.CollectionImportUnit;
import t3.utils.export.units.CsvImportUnit;
import t3.utils.export.units.SqlImportUnit;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Edits an import task: one field per entry of its unit's map (a connection chooser for a
 * connection id, a Browse button for a file), or for a mongodump folder the connection and the
 * folder, whose database/collection.bson files become its units. The result is a new task of the
 * same type, name and schedule.
 */
public class ImportTaskDialog extends Dialog {

    /** The order of the fields, each between spaces; other fields come first. */
    private static final String FIELD_ORDER = " serverConnectionId table file sourceConnectionId sourceDatabase sourceCollection"
            + " connectionId connectionUUID sourceFolder targetConnectionId database collection targetDatabase targetCollection ";

    /**
     * Never changed; only its type, name and schedule are used to build the result.
     */
    private final Task task;
    /**
     * Settings keyed by field name as the form first shows them; okPressed also copies from here
     * any keys that get no control, such as "type" when present.
     */
    private final Map values;
    /**
     * Insertion-ordered, so okPressed visits controls in form order; each Combo here holds its
     * list of ids as data.
     */
    private final Map<String, Control> fields = new LinkedHashMap<>();
    /**
     * Stays null until okPressed builds a task without error.
     */
    private Task result;

    private ImportTaskDialog(final Shell shell, final Task task) {
        super(shell);
        this.task = task;
        // A folder task has no single unit to turn into a map, so its two settings are put in by
        // hand under the keys that the form and buildFolderTask expect.
        if (task instanceof BSONFolderImportTask) {
            final BSONFolderImportTask folderTask = (BSONFolderImportTask) task;
            values = new HashMap();
            // A missing UUID stays null, so the combo opens on its first connection.
            values.put("connectionUUID", folderTask.getConnectionUUID() == null ? null : folderTask.getConnectionUUID().toString());
            values.put("sourceFolder", folderTask.getSourceFolder());
        } else {
            // getUnit treats any other type as a SQL import task, so only CSV, collection, SQL and
            // folder import tasks may be passed in.
            values = getUnit(task).toMap();
        }
    }

    /**
     * Opens the editor on the task and returns the edited task, or null when cancelled.
     */
    public static Task edit(final Shell shell, final Task task) {
        final ImportTaskDialog dialog = new ImportTaskDialog(shell, task);
        // open blocks until the dialog closes; Cancel returns a code other than OK, so null comes
        // back.
        return dialog.open() == OK ? dialog.result : null;
    }

    /**
     * An unnamed task of the given import type with an empty unit.
     */
    public static Task newTask(final TaskChoice choice) {
        // The name starts empty for the caller to set, and every unit setting starts null, so text
        // fields open blank and combos open on their first connection.
        switch (choice) {
        case CSV_IMPORT:
            return new CSVImportTask("", new CsvImportUnit(null, null, null, null));
        case COLLECTION_IMPORT:
            return new CollectionImportTask("", new CollectionImportUnit(null, null, null, null, null, null));
        case SQL_IMPORT:
            return new SqlImportTask("", new SqlImportUnit(null, null, null, null, null));
        case BSON_FOLDER_IMPORT:
            return new BSONFolderImportTask("");
        // The other kinds, such as JSON import or either SQL migration, cannot be built or edited
        // here.
        default:
            throw new IllegalArgumentException("not an import type: " + choice);
        }
    }

    /**
     * Chooses the unit accessor by type; a task that is neither a CSV nor a collection import is
     * cast to SqlImportTask.
     */
    private static ImportUnit getUnit(final Task task) {
        if (task instanceof CSVImportTask) {
            return ((CSVImportTask) task).getCsvUnit();
        }
        if (task instanceof CollectionImportTask) {
            return ((CollectionImportTask) task).getCollectionUnit();
        }
        return ((SqlImportTask) task).getImportUnit();
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText(task.getTaskType().getDescription());
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        // Three columns: the label, the control, and then a Browse button or a filler.
        area.setLayout(GridLayoutBuilder.swtDefaults().columns(3).create());
        final List<String> keys = new ArrayList<>(values.keySet());
        keys.remove("type");
        // Keys missing from FIELD_ORDER get indexOf -1 and so sort first; the surrounding spaces
        // make only whole keys match, e.g. "sourceConnectionId" sorts before "sourceDatabase"
        // because it appears earlier in the string.
        keys.sort(Comparator.comparing(key -> FIELD_ORDER.indexOf(" " + key + " ")));
        for (String key : keys) {
            // "sourceConnectionId" is labelled "Source connection".
            new Label(area, SWT.NONE).setText(Character.toUpperCase(key.charAt(0))
                    + key.substring(1).replaceAll("(Id|UUID)$", "").replaceAll("([A-Z])", " $1").toLowerCase() + ":");
            final Object value = values.get(key);
            final Control control;
            // Any key containing "onnection" gets a connection combo, e.g. "connectionUUID" or
            // "targetConnectionId"; every other key gets free text.
            if (key.contains("onnection")) {
                control = connectionCombo(area, key, value);
            } else {
                control = new Text(area, SWT.BORDER);
                ((Text) control).setText(value == null ? "" : value.toString());
            }
            // The horizontal grab and the 300-pixel width hint give the control the spare width.
            control.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).create());
            // "file" opens a file chooser and "sourceFolder" a directory chooser; every other row
            // gets an empty label, which keeps the three-column grid aligned.
            if (key.equals("file") || key.equals("sourceFolder")) {
                final Button browse = new Button(area, SWT.PUSH);
                browse.setText("Browse...");
                browse.addListener(SWT.Selection, e -> browse((Text) control, key.equals("file")));
            } else {
                new Label(area, SWT.NONE);
            }
            // Recorded under the same key, so okPressed writes the control's value back over the
            // original.
            fields.put(key, control);
        }
        return area;
    }

    /**
     * Lists the SQL server connections for "serverConnectionId", else the MongoDB connections. The
     * combo's data is the list of their ids; a new unit starts with the first.
     */
    private Combo connectionCombo(final Composite area, final String key, final Object value) {
        // Read-only, so only a listed connection can be chosen.
        final Combo combo = new Combo(area, SWT.READ_ONLY);
        // Maps id strings to display names; the linked map keeps names and ids in the same order,
        // so combo index i names the connection whose id is ids.get(i).
        final Map<String, String> names = new LinkedHashMap<>();
        if (key.equals("serverConnectionId")) {
            ServerConnectionManager.getInstance().getConnections().forEach(c -> names.put(c.getId().toString(), c.getName()));
        } else {
            ConnectionManager.getInstance().getConnections().forEach(c -> names.put(c.getId().toString(), c.getName()));
        }
        final List<String> ids = new ArrayList<>(names.keySet());
        combo.setItems(names.values().toArray(new String[0]));
        combo.setData(ids);
        // An id that is not listed gives indexOf -1, which SWT's select ignores, so the combo
        // opens with nothing selected and okPressed keeps the saved value.
        combo.select(value == null ? 0 : ids.indexOf(value));
        return combo;
    }

    private void browse(final Text text, final boolean file) {
        // Both choosers return null on cancel, which leaves the text unchanged.
        final String path = file ? new FileDialog(getShell(), SWT.OPEN).open() : new DirectoryDialog(getShell()).open();
        if (path != null) {
            text.setText(path);
        }
    }

    @Override
    protected void okPressed() {
        // Starts from a copy of the original settings, so keys without a control reach the new
        // unit unchanged.
        final Map map = new HashMap(values);
        fields.forEach((key, control) -> {
            if (control instanceof Combo) {
                // A selection index of -1 means no selection, e.g. a saved connection missing from
                // the list, so the original value is kept.
                final int index = ((Combo) control).getSelectionIndex();
                map.put(key, index < 0 ? values.get(key) : ((List) control.getData()).get(index));
            } else {
                // Text is trimmed, so a blank field yields an empty string rather than null.
                map.put(key, ((Text) control).getText().trim());
            }
        });
        try {
            // A folder task rescans its folder; any other type rebuilds its unit from the map
            // through ImportUnit.create.
            result = task instanceof BSONFolderImportTask ? buildFolderTask(map) : buildTask(ImportUnit.create(null, map));
        } catch (IOException e) {
            // The dialog stays open and result stays null, so the user can correct the fields and
            // press OK again.
            MessageDialogs.showError(getShell(), "Invalid task", e);
            return;
        }
        // The schedule is carried over, so editing never schedules or unschedules a task.
        result.setSchedule(task.getSchedule());
        // Reached only after a successful build; this is what lets edit return result.
        super.okPressed();
    }

    /**
     * The casts rely on ImportUnit.create having built the unit type that matches the task; the
     * name is kept.
     */
    private Task buildTask(final ImportUnit unit) {
        if (task instanceof CSVImportTask) {
            return new CSVImportTask(task.getName(), (CsvImportUnit) unit);
        }
        if (task instanceof CollectionImportTask) {
            return new CollectionImportTask(task.getName(), (CollectionImportUnit) unit);
        }
        return new SqlImportTask(task.getName(), (SqlImportUnit) unit);
    }

    /**
     * Makes one unit of each database/collection.bson file of the folder.
     */
    private Task buildFolderTask(final Map map) throws IOException {
        // Null when no connection was chosen; any other value is parsed as a UUID.
        final String id = (String) map.get("connectionUUID");
        final BSONFolderImportTask folderTask = new BSONFolderImportTask(task.getName(), id == null ? null : UUID.fromString(id));
        final Path folder = Paths.get((String) map.get("sourceFolder"));
        final List<BsonImportUnit> units = new ArrayList<>();
        // Depth 2 reaches folder/database/collection.bson. try-with-resources closes the stream,
        // since Files.walk holds directories open while it iterates.
        try (Stream<Path> files = Files.walk(folder, 2)) {
            // Only paths exactly two names below the folder count. For example,
            // dump/shop/orders.bson becomes database shop and collection orders, while dump/x.bson
            // is skipped. Sorting by path keeps the order of the units stable.
            files.filter(f -> folder.relativize(f).getNameCount() == 2 && f.toString().endsWith(".bson")).sorted()
                    .forEach(f -> units.add(new BsonImportUnit(f.toString(), f.getParent().getFileName().toString(),
                            f.getFileName().toString().replaceFirst("\\.bson$", ""))));
        }
        // With no units, no task is built; okPressed shows this message in its error dialog.
        if (units.isEmpty()) {
            throw new IOException("The folder " + folder + " holds no <database>/<collection>.bson files.");
        }
        // Stores the folder as the Path prints it, which may differ from the typed text.
        folderTask.setUnits(units);
        folderTask.setSourceFolder(folder.toString());
        return folderTask;
    }
}

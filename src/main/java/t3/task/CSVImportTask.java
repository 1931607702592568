/*
 * Represents a task that imports CSV data through a single CsvImportUnit, which is fixed once the
 * task is built. It reports the unit's source connection id and counts as one unit for license
 * checks. On execute it passes the unit, not the task, to the main window. The map constructor and
 * toMap share the "VERSION" and "csvImportUnit" keys.
 */
package t3.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.MainWindow;
import t3.dataman.gui.TaskRegistry;
import app.tasks.ui.LicenseChecker;
import app.tasks.ui.LicenseFeature;
import app.tasks.ui.TaskChoice;
import t3.utils.export.units.CsvImportUnit;
import t3.utils.handle.Handle;

public final class CSVImportTask extends Task {

    private static final  int VERSION = 1;

    private final CsvImportUnit csvUnit;

    private static final String TYPE_NAME = "CSVImportTask";

    public CSVImportTask(String name, CsvImportUnit csvUnit) {
        super(name);
        this.csvUnit = csvUnit;
    }

    @Override
    public TaskChoice getTaskType() {
        return TaskChoice.CSV_IMPORT;
    }

    public CsvImportUnit getCsvUnit() {
        return csvUnit;
    }

    @Override
    public List getConnectionIds() {
        // With no source connection an empty immutable list is returned, so callers cannot add to
        // it.
        if (csvUnit.getSourceConnection() == null) {
            return ImmutableList.of();
        }
        return ImmutableList.of(csvUnit.getSourceConnection().getId());
    }

    @Override
    public void register() {
        TaskRegistry.getInstance().addTask(this);
    }

    @Override
    public boolean isExecutionAllowed(Shell shell) {
        // The count is fixed at 1 because the task always wraps exactly one unit.
        return LicenseChecker.check(shell, 1, LicenseFeature.JOB_EXECUTION);
    }

    @Override
    public boolean isSchedulingAllowed(Shell shell) {
        return LicenseChecker.check(shell, 1, LicenseFeature.JOB_SCHEDULING);
    }

    @Override
    public void execute(Instant tick) {
        if(isRunnable()) {
            MainWindow.getInstance().runImport(csvUnit);
        }
    }

    protected CSVImportTask(Map taskMap) {
        super(taskMap);
        // Reads the upper-case "VERSION" key. A missing entry throws NullPointerException on
        // unboxing.
        Integer version = (Integer) taskMap.get("VERSION");

        if (version == 1) {
            Map unitMap = (Map) taskMap.get("csvImportUnit");
            csvUnit = (CsvImportUnit) ImportUnit.create("CSVImportUnit", unitMap);
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    protected Map toMap() {
        Map taskMap = super.toMap();
        taskMap.put("VERSION", VERSION);
        taskMap.put("csvImportUnit", csvUnit.toMap());

        return taskMap;
    }

    /**
     * Calls the base duplicate through super, since duplicate() delegates here and an unqualified
     * call would recurse.
     */
    public CSVImportTask getCsvTask() {
        return (CSVImportTask) super.duplicate();
    }
    
    @Override
    public String getSummary() {
        return "Import from CSV" + "\n\n" + csvUnit.describe();
    }

	@Override
	public Handle createHandle() {
		return new CSVImportTaskType(this);
	}

	@Override
	public Task duplicate() {
		return getCsvTask();
	}
}

/*
 * Represents a task that copies data from one collection to another through a single
 * CollectionImportUnit. It reports the ids of the unit's source and target connections and counts
 * as one unit for license checks. On execute it hands the unit to the main window. The map
 * constructor reads the "VERSION" and "collectionImportUnit" keys that toMap writes.
 */
package t3.task;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.MainWindow;
import t3.dataman.gui.TaskRegistry;
import app.tasks.ui.LicenseChecker;
import app.tasks.ui.LicenseFeature;
import app.tasks.ui.TaskChoice;
import t3.utils.export.units.CollectionImportUnit;
import t3.utils.handle.Handle;

public final class CollectionImportTask extends Task {

    private static final  int VERSION = 1;

    private CollectionImportUnit collectionUnit;

    private static final String TYPE_NAME = "CollectionImportTask";

    public CollectionImportTask(String name, CollectionImportUnit collectionUnit) {
        super(name);
        this.collectionUnit = collectionUnit;
    }

    @Override
    public TaskChoice getTaskType() {
        return TaskChoice.COLLECTION_IMPORT;
    }

    public CollectionImportUnit getCollectionUnit() {
        return collectionUnit;
    }

    @Override
    public List getConnectionIds() {
        // Adds the source id first and then the target id, each only when that connection is set.
        // Nothing is de-duplicated, so one connection used for both sides appears twice.
        List result = new ArrayList<>();
        if (collectionUnit.getSourceConnection() != null) {
            result.add(collectionUnit.getSourceConnection().getId());
        }
        if (collectionUnit.getTargetConnection() != null) {
            result.add(collectionUnit.getTargetConnection().getId());
        }
        return result;
    }

    @Override
    public void register() {
        TaskRegistry.getInstance().addTask(this);
    }

    @Override
    public boolean isExecutionAllowed(Shell shell) {
        // The count is fixed at 1 because the task wraps exactly one unit.
        return LicenseChecker.check(shell, 1, LicenseFeature.JOB_EXECUTION);
    }

    @Override
    public boolean isSchedulingAllowed(Shell shell) {
        return LicenseChecker.check(shell, 1, LicenseFeature.JOB_SCHEDULING);
    }

    @Override
    public void execute(Instant tick) {
        if(isRunnable()) {
            MainWindow.getInstance().runImport(collectionUnit);
        }
    }

    protected CollectionImportTask(Map taskMap) {
        super(taskMap);
        // A missing "VERSION" entry throws NullPointerException on unboxing, and any value other
        // than 1 is rejected.
        Integer version = (Integer) taskMap.get("VERSION");

        if (version == 1) {
            Map unitMap = (Map) taskMap.get("collectionImportUnit");
            collectionUnit = (CollectionImportUnit) ImportUnit.create("CollectionImportUnit",unitMap);
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    protected Map toMap() {
        Map taskMap = super.toMap();
        taskMap.put("VERSION", VERSION);
        taskMap.put("collectionImportUnit", collectionUnit.toMap());

        return taskMap;
    }

    /**
     * Uses super so the call reaches the base duplicate instead of recursing through the override
     * below.
     */
    public CollectionImportTask getCollectionTask() {
        return (CollectionImportTask) super.duplicate();
    }
    
    @Override
    public String getSummary() {
        return "Import from Another Collection" + "\n\n" + collectionUnit.describe();
    }

	@Override
	public Handle createHandle() {
		return new CollectionImportTaskType(this);
	}

	@Override
	public Task duplicate() {
		return getCollectionTask();
	}
}

/*
 * Represents a task that imports a mongodump folder through one connection, using a list of BSON
 * import units. It is built either from a name (and optionally a connection id) or from a saved
 * map. toMap writes the same keys that the map constructor reads, so the two must change together.
 * Execution and scheduling are allowed only after a license check sized by the number of units.
 * execute hands the whole task to the main window when it is runnable.
 */
package t3.task;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.MainWindow;
import t3.dataman.gui.TaskRegistry;
import app.tasks.ui.LicenseChecker;
import app.tasks.ui.LicenseFeature;
import app.tasks.ui.TaskChoice;
import t3.utils.export.units.BsonImportUnit;
import t3.utils.handle.Handle;

public final  class BSONFolderImportTask extends ConnectedImportTask {

    private static final  int VERSION = 1;

    /**
     * Holds BsonImportUnit objects in a raw list; getSummary, toMap and isValid cast each element,
     * so any other element type fails only at those casts.
     */
    private List units = new ArrayList();

    @Override
    public List getUnits() {
        return units;
    }

    private String sourceFolder = "";

    private static final String TYPE_NAME = "BSONFolderImportTask";

    public BSONFolderImportTask(String name) {
        super(name);
    }

    public BSONFolderImportTask(String name, UUID connectionUUID) {
        this(name);
        setConnectionUUID(connectionUUID);
    }

    @Override
    public TaskChoice getTaskType() {
        return TaskChoice.BSON_FOLDER_IMPORT;
    }

    @Override
    public void register() {
        TaskRegistry.getInstance().addFolderTask(this);
    }

    @Override
    public boolean isExecutionAllowed(Shell shell) {
        // The unit count is the quantity the license must cover, so a folder with 5 units is
        // checked as 5.
        return LicenseChecker.check(shell, units.size(), LicenseFeature.JOB_EXECUTION);
    }

    @Override
    public boolean isSchedulingAllowed(Shell shell) {
        return LicenseChecker.check(shell, units.size(), LicenseFeature.JOB_SCHEDULING);
    }

    @Override
    public void execute(Instant tick) {
        if(isRunnable()) {
            MainWindow.getInstance().runImport(this);
        }
    }

	@Override
	public String getSummary() {
		StringBuilder summary = new StringBuilder(getLabel());
		for (Object unit : units) {
			summary.append("\n\n").append(((BsonImportUnit) unit).describe());
		}
		return summary.toString();
	}

    /**
     * Replaces the contents rather than the list reference, so a list already returned by getUnits
     * sees the change; passing getUnits() itself clears it before copying, which leaves it empty.
     */
    public void setUnits(Collection  importUnits) {
        units.clear();
        units.addAll(importUnits);
    }

    protected BSONFolderImportTask(Map taskMap) {
        super(taskMap);
        // Unboxing throws NullPointerException when the map has no "version" entry, and any value
        // other than 1 is rejected below.
        Integer version = (Integer) taskMap.get("version");

        if (version == 1) {
            String value = (String) taskMap.get("connectionUUID");
            setConnectionUUID(value == null ? null : UUID.fromString(value));
            value = (String) taskMap.get("sourceFolder");

            sourceFolder = value;

            List unitMaps = (List) taskMap.get("importUnits");
            List importUnits = new ArrayList();
            for (Object aUnitMap : unitMaps) {
                Map unitMap = (Map) aUnitMap;
                // Each entry is rebuilt as a BSON import unit whatever "type" the entry itself
                // carries.
                ImportUnit unit =  ImportUnit.create("BSONImportUnit",unitMap);
                importUnits.add(unit);
            }

            setUnits(importUnits);

        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    public  String getLabel() {
        return "Import mongodump folder";
    }

    @Override
    public Map toMap() {
            Map taskMap = super.toMap();

            taskMap.put("version", VERSION);
            // The key is left out when there is no connection, and the map constructor then reads
            // null back.
            if(getConnectionUUID() != null)
                taskMap.put("connectionUUID", getConnectionUUID().toString());
            
            taskMap.put("sourceFolder", sourceFolder);

            List unitMaps = new ArrayList();
            for (Object unit : units) {
                unitMaps.add(((BsonImportUnit) unit).toMap());
            }
            taskMap.put("importUnits", unitMaps);

            return taskMap;
    }

	/**
	 * Calls the base duplicate through super because duplicate() delegates here, and calling it
	 * unqualified would recurse forever.
	 */
	public BSONFolderImportTask getFolderTask() {
		return (BSONFolderImportTask) super.duplicate();
	}
	
    @Override
    public boolean isValid() {
        if(units.isEmpty())
            return false;
        // Only the first unit is consulted, and validity comes from the task that unit belongs to;
        // an empty list is invalid.
        return ((BsonImportUnit)units.get(0)).getTask().isValid();
    }
  
    public String getSourceFolder() {
        return sourceFolder;
    }

    public void setSourceFolder(String uri) {
        this.sourceFolder = uri;
    }

	@Override
	public Handle createHandle() {
		return new BSONFolderImportTaskType(this);
	}

	@Override
	public Task duplicate() {
		return getFolderTask();
	}

}

package t3.dataman.gui;

import t3.task.BSONFolderImportTask;
import t3.task.Task;

/**
 * Opens the task editor on an existing task (Edit in the Tasks tab) and saves what it returns.
 */
public final class TaskRegistry {

    private static final TaskRegistry instance = new TaskRegistry();

    private TaskRegistry() {
    }

    public static TaskRegistry getInstance() {
        return instance;
    }

    public void addTask(final Task task) {
        throw new UnsupportedOperationException();
    }

    public void addFolderTask(final BSONFolderImportTask task) {
        throw new UnsupportedOperationException();
    }
}

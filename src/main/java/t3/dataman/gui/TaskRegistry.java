package t3.dataman.gui;

import t3.task.BSONFolderImportTask;
import t3.task.Task;
import t3.task.TaskManager;
import t3.utils.gui.dialogs.MessageDialogs;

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
        edit(task);
    }

    public void addFolderTask(final BSONFolderImportTask task) {
        edit(task);
    }

    /**
     * The edited task keeps the name, so saving it replaces the task and its file.
     */
    private void edit(final Task task) {
        final Task edited = ImportTaskDialog.edit(MainWindow.getInstance().getShell(), task);
        if (edited != null) {
            TaskManager.getInstance().saveTask(edited, () -> {
            }, e -> MessageDialogs.showError(MainWindow.getInstance().getShell(), "Failed to save task", e));
        }
    }
}

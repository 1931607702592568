/*
 * Keys of the images ImageRegistry makes and caches, one image per constant.
 */
package t3.utils.gui.images;

public enum ImageKey {
    TasksRun, TasksAdd, TasksEdit, TasksRename, TasksRemove, Duplicate, TasksSchedule, TasksUnschedule, Enabled, LinkBreak,
    LockLocked, Disabled, Warning, Add, Edit, EditFieldType, Delete
}

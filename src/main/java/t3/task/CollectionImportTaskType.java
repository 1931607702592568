package t3.task;

import t3.utils.wrapper.TaskWrapperBase;

/**
 * Wrapper that tags a CollectionImportTask with its fixed type name.
 */
class CollectionImportTaskType extends TaskWrapperBase {
    final CollectionImportTask task;

    CollectionImportTaskType(CollectionImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "CollectionImportTask";
    }
}

/*
 * Wraps a CollectionImportTask in a handle reporting the fixed type name "CollectionImportTask".
 */
package t3.task;

import t3.utils.handle.BaseHandle;

class CollectionImportTaskType extends BaseHandle {
    final CollectionImportTask task;

    CollectionImportTaskType(CollectionImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "CollectionImportTask";
    }
}

/*
 * Wraps a BSONFolderImportTask in a handle that always reports the fixed type name
 * "BSONFolderImportTask".
 */
package t3.task;

import t3.utils.handle.BaseHandle;

class BSONFolderImportTaskType extends BaseHandle {
    final BSONFolderImportTask task;

    BSONFolderImportTaskType(BSONFolderImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "BSONFolderImportTask";
    }
}

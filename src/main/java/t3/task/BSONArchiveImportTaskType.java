/*
 * Wraps a BsonArchiveImportTask in a handle that always reports the fixed type name
 * "BSONArchiveImportTask".
 */
package t3.task;

import t3.utils.handle.BaseHandle;

class BSONArchiveImportTaskType extends BaseHandle {
    final BsonArchiveImportTask task;

    BSONArchiveImportTaskType(BsonArchiveImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "BSONArchiveImportTask";
    }
}

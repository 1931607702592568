package t3.task;

import t3.utils.wrapper.TaskWrapperBase;

/**
 * Wrapper that tags a BsonArchiveImportTask with its fixed type name.
 */
class BSONArchiveImportTaskType extends TaskWrapperBase {
    final BsonArchiveImportTask task;

    BSONArchiveImportTaskType(BsonArchiveImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "BSONArchiveImportTask";
    }
}

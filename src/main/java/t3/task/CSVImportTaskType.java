/*
 * Wraps a CSVImportTask in a handle reporting the fixed type name "CSVImportTask".
 */
package t3.task;

import t3.utils.handle.BaseHandle;

class CSVImportTaskType extends BaseHandle {
    final CSVImportTask task;

    CSVImportTaskType(CSVImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "CSVImportTask";
    }
}

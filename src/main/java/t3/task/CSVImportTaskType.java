package t3.task;

import t3.utils.wrapper.TaskWrapperBase;

class CSVImportTaskType extends TaskWrapperBase {
    final CSVImportTask task;

    CSVImportTaskType(CSVImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "CSVImportTask";
    }
}

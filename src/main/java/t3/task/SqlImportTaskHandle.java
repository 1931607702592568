/*
 * Handle for a SQL import task; it holds the owning task and reports a fixed type name.
 */
package t3.task;

import t3.utils.handle.BaseHandle;

class SqlImportTaskHandle extends BaseHandle {
   final SqlImportTask owner;

   SqlImportTaskHandle(final SqlImportTask owner) {
      this.owner = owner;
   }

   @Override
   public String getType() {
      return "SqlImportTask";
   }
}

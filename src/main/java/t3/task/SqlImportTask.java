/*
 * Wraps a SQL import unit as a task that can be saved and scheduled. It is built either from a
 * name and a unit, or from a saved map whose version must be 1; toMap writes that version and the
 * unit map back under the same keys. Connection checks add a ServerConnectionManager lookup of the
 * unit's target to the base check. Feature and license checks gate registration and execution, and
 * duplication goes through the map form.
 */
package t3.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.MainWindow;
import t3.dataman.gui.TaskRegistry;
import app.tasks.ui.TaskChoice;
import app.tasks.ui.LicenseChecker;
import app.tasks.ui.LicenseFeature;
import t3.utils.connman.ServerConnectionManager;
import t3.utils.export.units.SqlImportUnit;
import t3.utils.handle.Handle;
import t3.utils.FeatureFlags;
import t3.utils.Feature;

public final class SqlImportTask extends Task {

   private static final int VERSION = 1;
   private final SqlImportUnit importUnit;
   private static final String TYPE_NAME = "SqlImportTask";

   public SqlImportTask(final String name, final SqlImportUnit sqlImportUnit) {
      super(name);
      this.importUnit = sqlImportUnit;
   }

   protected SqlImportTask(final Map<?, ?> map) {
      super(map);
      // Unboxing assumes the saved map holds an integer version, so a missing key fails here with
      // a NullPointerException.
      final int version = (Integer) map.get("version");

      if (version == 1) {
         final Map<?, ?> importMap = (Map<?, ?>) map.get("sqlImportUnit");
         this.importUnit = SqlImportUnit.fromMap(importMap);
      } else {
         throw new IllegalArgumentException("Version " + version + " is not supported.");
      }
   }

   @Override
   public TaskChoice getTaskType() {
      return TaskChoice.SQL_IMPORT;
   }

   public SqlImportUnit getImportUnit() {
      return (SqlImportUnit) importUnit.copy();
   }

   @Override
   public boolean areConnectionsValid() {
      if (!super.areConnectionsValid()) {
         return false;
      }
      // Both the base check over getConnectionIds and a ServerConnectionManager lookup of the
      // unit's target must succeed.
      return ServerConnectionManager.getInstance()
         .find(this.importUnit.getTarget()) != null;
   }

   @Override
   public List getConnectionIds() {
      // A unit without a connection id adds nothing to the list, so the base connection check
      // passes.
      if (this.importUnit.getConnectionId() == null) {
         return ImmutableList.of();
      }
      return ImmutableList.of(this.importUnit.getConnectionId());
   }

   @Override
   public boolean canBeUsedWithPrompt() {
      // This prompt variant passes the main window's shell to requireFeature for the Oracle and
      // Sybase gates, while canBeUsedSilently uses the shell-less hasFeature; the license check
      // likewise passes false here and true there.
      if (this.importUnit.usesOracle() && !FeatureFlags.requireFeature(MainWindow.getInstance().getShell(), Feature.ORACLE_DB)) {
         return false;
      }
      if (this.importUnit.usesSybase() && !FeatureFlags.requireFeature(MainWindow.getInstance().getShell(), Feature.SYBASE_DB)) {
         return false;
      }
      if (this.importUnit.isUnsupported()) {
         return false;
      }
      return this.getTaskType().canBeUsedWithCurrentLicense(false);
   }

   @Override
   public boolean canBeUsedSilently() {
      if (this.importUnit.usesOracle() && !FeatureFlags.hasFeature(Feature.ORACLE_DB)) {
         return false;
      }
      if (this.importUnit.usesSybase() && !FeatureFlags.hasFeature(Feature.SYBASE_DB)) {
         return false;
      }
      if (this.importUnit.isUnsupported()) {
         return false;
      }
      return this.getTaskType().canBeUsedWithCurrentLicense(true);
   }

   @Override
   public void register() {
      // A task that fails the prompt-time feature or license checks is not added to the registry.
      if (this.canBeUsedWithPrompt()) {
         TaskRegistry.getInstance().addTask(this);
      }
   }

   @Override
   public boolean isExecutionAllowed(Shell shell) {
      return LicenseChecker.check(shell, 1, LicenseFeature.JOB_EXECUTION);
   }

   @Override
   public boolean isSchedulingAllowed(Shell shell) {
      return LicenseChecker.check(shell, 1, LicenseFeature.JOB_SCHEDULING);
   }

   @Override
   public void execute(Instant launchTime) {
      // Returns without running when isRunnable fails on connections, license or premium feature.
      // Any exception from the unit is logged and swallowed, so callers see no failure.
      if (!this.isRunnable()) {
         return;
      }
      try {
         importUnit.execute();
      } catch (Exception e) {
         Logger.error(e, "Error when executing SQL import unit");
      }
   }

   @Override
   protected Map toMap() {
      final Map map = super.toMap();
      map.put("version", VERSION);
      // These key names must match the ones the map constructor reads, and that constructor
      // rejects any version other than 1.
      map.put("sqlImportUnit", importUnit.toMap());
      return map;
   }

   public SqlImportTask duplicateSqlImport() {
      // The cast holds because Task.duplicate rebuilds through fromMap, which turns the SQL_IMPORT
      // type written by toMap into a new SqlImportTask.
      return (SqlImportTask) super.duplicate();
   }

   @Override
   public String getSummary() {
      return this.importUnit.getSummary();
   }

   @Override
   public Handle createHandle() {
      return new SqlImportTaskHandle(this);
   }

   @Override
   public Task duplicate() {
      return this.duplicateSqlImport();
   }

}

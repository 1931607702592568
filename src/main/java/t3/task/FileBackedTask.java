package t3.task;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.tasks.ui.TaskChoice;
import t3.dataman.gui.MainWindow;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.handle.Handle;

/**
 * Placeholder for a task file that could not be read. It lists with a warning, says why in its
 * validation error, can be neither run nor edited, and deleting it removes its file.
 */
public final class FileBackedTask extends Task {

   private final Path path;

   public FileBackedTask(final String name, final Path path) {
      super(name);
      this.path = path;
   }

   public Path getPath() {
      return path;
   }

   private String getReason() {
      return "The task file '" + path + "' could not be read.";
   }

   @Override
   public TaskChoice getTaskType() {
      return TaskChoice.UNREADABLE;
   }

   @Override
   public boolean isRunnable() {
      return false;
   }

   @Override
   public boolean isReady() {
      return false;
   }

   @Override
   public List getValidationErrors() {
      final List errors = super.getValidationErrors();
      errors.add(getReason());
      return errors;
   }

   @Override
   public void register() {
      MessageDialogs.showWarning(MainWindow.getInstance().getShell(), "Task cannot be edited", getReason());
   }

   @Override
   public void execute(final Instant launchTime) {
      Logger.error("Task \"{}\" cannot be run: {}", getName(), getReason());
   }

   /**
    * A copy stands for the same file; the task map, which would be copied otherwise, is unknown.
    */
   @Override
   public Task duplicate() {
      return new FileBackedTask(getName(), path);
   }

   @Override
   public String getSummary() {
      return getReason();
   }

   @Override
   public Handle createHandle() {
      return getTaskType()::getType;
   }
}

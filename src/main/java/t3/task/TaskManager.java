/*
 * Keeps an in-memory index of saved tasks, keyed by name, and mirrors it to files in a tasks
 * folder under the app data directory. Each task is stored as a zip archive named by its id, with
 * one 3t.task entry holding the XStream XML of the task's map. Loading reads that entry back
 * through Task.fromMap. Writes and deletes update the index and then refresh the main window's
 * task list.
 */
package t3.task;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipError;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.TextUtils;
import t3.utils.XStreamUtils;
import t3.utils.gui.dialogs.MessageDialogs;

public class TaskManager {

   private static TaskManager instance;
   private final Path tasksDirectory;
   /**
    * Keyed by task name, so two tasks with the same name cannot both be held; loadAllTasks clears
    * it and refills it from disk.
    */
   private final Map<String, Task> tasksByName;

   private TaskManager() {
      this.tasksDirectory = Paths.get(AppPaths.getDataDirectory()
         .toString(), "tasks");
      this.tasksByName = new HashMap<>();
   }

   public static TaskManager getInstance() {
      if (TaskManager.instance == null) {
         TaskManager.instance = new TaskManager();
      }
      return TaskManager.instance;
   }

   public Task saveTask(final Task task, final Runnable onSaved, final Consumer<Exception> onException) {
      try {
         // Saving under a name that is already in use reuses the existing task's id, so writeTask
         // overwrites that task's file instead of adding a second file with the same name.
         final Task existing = this.tasksByName.get(task.getName());
         if (existing != null) {
            this.tasksByName.remove(task.getName());
            task.setId(existing.getId());
         }
         this.writeTask(task);
         onSaved.run();
         return task;
      } catch (IOException e) {
         Logger.error(e);
         onException.accept(e);
         // Only IOException is caught and passed to onException; the null return tells callers
         // that nothing was saved.
         return null;
      }
   }

   public Task promptAndSaveTask(final Shell shell, final BiFunction taskFactory, final boolean computeCloudExport, final Consumer onSaved, final Consumer onException) {
      final InputDialog taskNameDialog = new InputDialog(shell, "Save Task", "Please enter a name for the task:", null, null);
      while (taskNameDialog.open() == Window.OK) {
         final String taskName = taskNameDialog.getValue();
         // The task is built from the entered name before that name is checked, so a blank name
         // still calls the factory once per attempt.
         final Task task = (Task) taskFactory.apply(taskName, computeCloudExport);
         boolean shouldOverwrite = true;
         // A blank name or a declined overwrite keeps the loop running, so the dialog reopens
         // until a save succeeds or the user cancels.
         if (TextUtils.isBlank(taskName)) {
            MessageDialogs.showMessage(MainWindow.getInstance()
               .getShell(), "Invalid task name", "The task name can't be empty.");
         } else {
            if (this.tasksByName.containsKey(taskName)) {
               shouldOverwrite = MessageDialogs.confirm(shell, "Task already exists", "A task with the name " + taskName + " already exists.\n\nWould you like to overwrite the existing task?", "Overwrite");
            }
            if (shouldOverwrite) {
               try {
                  final Task existing = this.tasksByName.get(taskName);
                  if (existing != null) {
                     // The replaced task's file is deleted first, because the new task keeps its
                     // own id and is written to a different file.
                     this.deleteTask(existing);
                  }
                  this.writeTask(task);
                  onSaved.accept(task);
                  return task;
               } catch (Exception e) {
                  Logger.error(e);
                  onException.accept(e);
                  return null;
               }
            }
         }
      }
      return null;
   }

   public Task loadTask(final InputStream pathStream, final Path path) {
      String taskName = "";
      final XStream xStream = XStreamUtils.createXStream();
      try {
         // A task file is a zip archive whose first entry holds the serialized task map.
         final ZipInputStream zipStream = new ZipInputStream(pathStream);
         // An archive with no entries gives a null entry, and the NullPointerException handler
         // below reports that as an unrecognized format.
         final ZipEntry entry = zipStream.getNextEntry();

         // Only an archive whose first entry is named 3t.task is accepted; any other first entry
         // goes to the unrecognized-format handler.
         if (entry.getName()
            .equals("3t.task")) {
            final Map taskAsMap = (Map) xStream.fromXML(zipStream);
            final Task t = Task.fromMap(taskAsMap);
            if (t != null) {
               return t;
            } else {
               // A readable map with an unsupported type keeps its saved name for the placeholder
               // task.
               taskName = (String) taskAsMap.get("name");
            }
         } else {
            throw new IllegalStateException();
         }
      } catch (ZipException | ZipError | NullPointerException | IllegalStateException e) {
         MessageDialogs.showError(MainWindow.getInstance()
            .getShell(), "Loading task", "Unrecognized file format", e);
         Logger.error(e, "Failed to load task (unrecognized file format)");
      } catch (Exception e) {
         MessageDialogs.showError(MainWindow.getInstance()
            .getShell(), "Loading task", "Unable to load file '" + path + "'", e);
         Logger.error(e, "Failed to load task (unable to load file)");
      }
      // Files that could not be read are represented by a placeholder task bound to the file.
      if (taskName.isEmpty()) {
         taskName = this.generateFailedName();
      }
      // This method never returns null. A failure still yields a FileBackedTask, so the file stays
      // listed and deleteTask can remove it by its path.
      return new FileBackedTask(taskName, path);
   }

   private String generateFailedName() {
      final String baseName = "Failed to load task name ";
      String newTaskName = baseName;
      int number = 1;
      // The first candidate has no number. For example, if the base name and the base name
      // followed by 1 are both taken, the result ends in 2.
      while (this.tasksByName.containsKey(newTaskName)) {
         newTaskName = baseName + number++;
      }
      return newTaskName;
   }

   public List<Task> loadAllTasks() {
      this.tasksByName.clear();
      if (Files.notExists(this.tasksDirectory.toAbsolutePath())) {
         Logger.info("Tasks file does not exist: " + this.tasksDirectory.toString());
         return this.getAllTasks();
      }
      // Walks the folder recursively. Colliding names overwrite earlier index entries, so the
      // returned list can hold fewer tasks than there are files.
      try (final Stream<Path> taskFiles = Files.walk(this.tasksDirectory)) {
         taskFiles.filter(Files::isRegularFile)
            .forEach(f -> {
               Task task = null;
               // Path.endsWith compares whole name elements, so this skips only files named
               // exactly .DS_Store.
               if (f.endsWith(".DS_Store")) {
                  return;
               }
               try (final InputStream pathStream = new BufferedInputStream(new FileInputStream(f.toString()))) {
                  task = this.loadTask(pathStream, f);
               } catch (Exception e) {
                  MessageDialogs.showError(MainWindow.getInstance()
                     .getShell(), "Loading task", "Unable to load file '" + f + "'", e);
                  Logger.error(e, "Failed to load task (unable to load file)");
               }
               if (task != null) {
                  this.tasksByName.put(task.getName(), task);
               }
            });
      } catch (IOException e) {
         Logger.error(e, "Failed to load tasks from " + this.tasksDirectory);
      }
      return this.getAllTasks();
   }

   public List<Task> getAllTasks() {
      // Returns a new list, so callers can change it without touching the index; its order follows
      // the HashMap and is unspecified.
      return Lists.newArrayList(this.tasksByName.values());
   }

   private void writeTask(final Task task) throws IOException {
      if (!Files.exists(this.tasksDirectory)) {
         Files.createDirectories(this.tasksDirectory);
      }
      // The file name is the task id, so a task with an existing id replaces that file and a new
      // id adds a file.
      try (final ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(this.tasksDirectory.toString(), task.getId()
         .toString()))))) {
         final XStream xStream = XStreamUtils.createXStream();
         final ZipEntry mapEntry = new ZipEntry("3t.task");
         zipStream.putNextEntry(mapEntry);
         xStream.toXML(task.toMap(), zipStream);
         this.tasksByName.put(task.getName(), task);
      }
      MainWindow.getInstance()
         .refreshTasks();
   }

   public Task copyTask(final Task task) throws IOException {
      final Task newTask = task.copy();
      // Names are tried as 'Copy of X', then 'Copy of X(1)', 'Copy of X(2)' and so on, until one
      // is free in the index.
      String newName = "Copy of " + newTask.getName();
      if (this.tasksByName.containsKey(newName)) {
         int copyNumber = 0;
         do {
            copyNumber++;
            newName = "Copy of " + newTask.getName() + "(" + copyNumber + ")";
         } while (this.tasksByName.containsKey(newName));
      }
      newTask.setName(newName);
      this.writeTask(newTask);
      return newTask;
   }

   public void deleteTask(final Task task) throws IOException {
      Path taskFile;
      // A placeholder from a failed load is deleted by the path it was read from; any other task
      // is deleted through its id-named file.
      if (task instanceof FileBackedTask) {
         taskFile = ((FileBackedTask) task).getPath();
      } else {
         taskFile = Paths.get(this.tasksDirectory.toString(), task.getId()
            .toString());
      }
      try {
         if (Files.exists(taskFile)) {
            Files.delete(taskFile);
            // The index entry is removed only when the file existed, and the window refreshes
            // either way once the call succeeds.
            this.tasksByName.remove(task.getName());
         }
      } catch (Exception e) {
         Logger.error(e, "Failed to delete task: ");
         throw e;
      }
      MainWindow.getInstance()
         .refreshTasks();
   }

   public void renameTask(final Task task, final String newName) throws IOException {
      // Both name checks run before anything changes, so a rejected name leaves the task and the
      // index as they were.
      if (this.tasksByName.containsKey(newName)) {
         throw new IOException("A task with the name " + newName + " already exists.");
      }
      if (TextUtils.isBlank(newName)) {
         throw new IOException("The task name can't be empty");
      }
      // The duplicate is taken only to remember the old name before setName changes it.
      final Task oldTask = task.duplicate();
      task.setName(newName);
      this.tasksByName.remove(oldTask.getName());
      try {
         // The id does not change, so this write overwrites the same file, now under the new name.
         this.writeTask(task);
      } catch (IOException e) {
         Logger.error(e, "Failed to rename task: " + e.getMessage());
         throw e;
      }
   }

   /**
    * Returns null both for an unknown name and for a task that has no schedule.
    */
   public TaskSchedule getScheduleByName(final String taskName) {
      final Task task = this.tasksByName.get(taskName);
      if (task != null) {
         return task.getSchedule();
      }
      return null;
   }
}

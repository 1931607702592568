/*
 * Tests that import tasks are created and edited through their dialogs. Each test queues its
 * dialog answers with nested TestEnv.answerDialog calls before making the call that opens the
 * first dialog, because the answers then run from that dialog's event loop. Every answer registers
 * the answer for the next dialog before pressing the button that opens it. At that moment the
 * current shell is already open, so it falls in the new answer's snapshot of existing shells and
 * only the next dialog counts as new. Results are checked through TaskManager and the tasks folder
 * in the test data directory.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.tasks.ui.LocalTasksTab;
import t3.TestEnv;
import t3.task.CSVImportTask;
import t3.task.RecurringSchedule;
import t3.task.ScheduleFrequency;
import t3.task.SqlImportTask;
import t3.task.Task;
import t3.task.TaskManager;
import t3.utils.export.units.CsvImportUnit;
import t3.utils.export.units.SqlImportUnit;

class ImportTaskDialogTest {

    static {
        // Sets up the data directory and connections file before any test touches TaskManager or
        // MainWindow.
        TestEnv.init();
    }

    @Test
    void newCsvTaskIsNamedAndSaved() throws Exception {
        // Starts from zero saved tasks, so the single task asserted below can only be the one
        // created here.
        TestEnv.clearTasks();
        TestEnv.answerDialog(choice -> {
            TestEnv.answerDialog(editor -> {
                // A blank name is expected to bring a message dialog and then a second name
                // prompt, so the message answer checks the label and arms the answer for that
                // prompt before pressing OK.
                TestEnv.answerDialog(name -> {
                    TestEnv.answerDialog(message -> {
                        assertNotNull(TestEnv.find(message, Label.class, l -> l.getText().equals("The task name can't be empty.")));
                        TestEnv.answerDialog(again -> {
                            TestEnv.type(again, "People");
                            TestEnv.press(again, "OK");
                        });
                        TestEnv.press(message, "OK");
                    });
                    // A name of a single space is expected to count as empty.
                    TestEnv.type(name, " ");
                    TestEnv.press(name, "OK");
                });
                // Each pass fills the first text field that is still empty, so the three values
                // land in field order as file, database and collection, matching the assertion
                // below.
                for (String value : new String[] { "/tmp/people.csv", "db", "people" }) {
                    TestEnv.find(editor, Text.class, t -> t.getText().isEmpty()).setText(value);
                }
                TestEnv.press(editor, "OK");
            });
            // press selects a radio or check button before notifying, so the choice is both
            // selected and reported.
            TestEnv.press(choice, "Import from CSV");
            TestEnv.press(choice, "OK");
        });
        TestEnv.find(MainWindow.getInstance().getShell(), LocalTasksTab.class, t -> true).createNewTask();

        final List<Task> tasks = TaskManager.getInstance().getAllTasks();
        assertEquals(1, tasks.size());
        final CsvImportUnit unit = ((CSVImportTask) tasks.get(0)).getCsvUnit();
        assertEquals("People", tasks.get(0).getName());
        // The source connection is expected to default to the test MongoDB, although the editor
        // answer never picks one.
        assertEquals("/tmp/people.csv db people " + TestEnv.MONGO_ID,
                unit.getFile() + " " + unit.getDatabase() + " " + unit.getCollection() + " " + unit.getSourceConnection().getId());
        // A saved task is stored as a file named by its id under the tasks folder.
        assertTrue(Files.exists(TestEnv.init().resolve("tasks").resolve(tasks.get(0).getId().toString())));
    }

    /** A SQL task whose MongoDB connection is gone keeps that connection through the edit. */
    @Test
    void editSavesTheChangedUnit() throws Exception {
        TestEnv.clearTasks();
        // A random id is never in the connections file, so the unit points at a connection that no
        // longer exists.
        final UUID gone = UUID.randomUUID();
        final Task task = new SqlImportTask("Edited", new SqlImportUnit(TestEnv.SQL_ID, "staff", gone, "db", "before"));
        // A schedule is set only so that the assertion below can show the edit keeps it.
        task.setSchedule(new RecurringSchedule(ZoneId.of("UTC"), ScheduleFrequency.DAILY, "0", "6"));
        TaskManager.getInstance().saveTask(task, () -> {
        }, e -> fail(e));
        // Armed before register, whose editor finds the collection field by its old value
        // "before".
        TestEnv.answerDialog(editor -> {
            TestEnv.find(editor, Text.class, t -> t.getText().equals("before")).setText("after");
            TestEnv.press(editor, "OK");
        });
        task.register();

        // Reloads from disk, so the assertions check what was saved rather than the object in
        // memory.
        final List<Task> tasks = TaskManager.getInstance().loadAllTasks();
        assertEquals(1, tasks.size());
        assertEquals(task.getId(), tasks.get(0).getId());
        assertEquals(task.getSchedule(), tasks.get(0).getSchedule());
        // Compared through toMap so that equality depends on content, and the missing connection
        // id must still be in the unit.
        assertEquals(new SqlImportUnit(TestEnv.SQL_ID, "staff", gone, "db", "after").toMap(),
                ((SqlImportTask) tasks.get(0)).getImportUnit().toMap());
        // The missing connection keeps the task invalid after the edit.
        assertFalse(tasks.get(0).areConnectionsValid());
    }
}

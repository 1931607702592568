package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.time.ZoneId;
import java.util.List;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.tasks.ui.LocalTasksTab;
import t3.TestEnv;
import t3.task.CSVImportTask;
import t3.task.RecurringSchedule;
import t3.task.ScheduleFrequency;
import t3.task.Task;
import t3.task.TaskManager;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.units.CsvImportUnit;

class ImportTaskDialogTest {

    static {
        TestEnv.init();
    }

    @Test
    void newCsvTaskIsNamedAndSaved() throws Exception {
        TestEnv.clearTasks();
        TestEnv.answerDialog(choice -> {
            TestEnv.answerDialog(editor -> {
                TestEnv.answerDialog(name -> {
                    TestEnv.answerDialog(message -> {
                        assertNotNull(TestEnv.find(message, Label.class, l -> l.getText().equals("The task name can't be empty.")));
                        TestEnv.answerDialog(again -> {
                            TestEnv.type(again, "People");
                            TestEnv.press(again, "OK");
                        });
                        TestEnv.press(message, "OK");
                    });
                    TestEnv.type(name, " ");
                    TestEnv.press(name, "OK");
                });
                for (String value : new String[] { "/tmp/people.csv", "db", "people" }) {
                    TestEnv.find(editor, Text.class, t -> t.getText().isEmpty()).setText(value);
                }
                TestEnv.press(editor, "OK");
            });
            TestEnv.press(choice, "Import from CSV");
            TestEnv.press(choice, "OK");
        });
        TestEnv.find(MainWindow.getInstance().getShell(), LocalTasksTab.class, t -> true).createNewTask();

        final List<Task> tasks = TaskManager.getInstance().getAllTasks();
        assertEquals(1, tasks.size());
        final CsvImportUnit unit = ((CSVImportTask) tasks.get(0)).getCsvUnit();
        assertEquals("People", tasks.get(0).getName());
        assertEquals("/tmp/people.csv db people " + TestEnv.MONGO_ID,
                unit.getFile() + " " + unit.getDatabase() + " " + unit.getCollection() + " " + unit.getSourceConnection().getId());
        assertTrue(Files.exists(TestEnv.init().resolve("tasks").resolve(tasks.get(0).getId().toString())));
    }

    @Test
    void editSavesTheChangedUnit() throws Exception {
        TestEnv.clearTasks();
        final Task task = new CSVImportTask("Edited",
                new CsvImportUnit("/tmp/a.csv", ConnectionManager.getInstance().getConnection(TestEnv.MONGO_ID), "db", "before"));
        task.setSchedule(new RecurringSchedule(ZoneId.of("UTC"), ScheduleFrequency.DAILY, "0", "6"));
        TaskManager.getInstance().saveTask(task, () -> {
        }, e -> fail(e));
        TestEnv.answerDialog(editor -> {
            TestEnv.find(editor, Text.class, t -> t.getText().equals("before")).setText("after");
            TestEnv.press(editor, "OK");
        });
        task.register();

        final List<Task> tasks = TaskManager.getInstance().loadAllTasks();
        assertEquals(1, tasks.size());
        assertEquals(task.getId(), tasks.get(0).getId());
        assertEquals(task.getSchedule(), tasks.get(0).getSchedule());
        assertEquals("after", ((CSVImportTask) tasks.get(0)).getCsvUnit().getCollection());
    }
}

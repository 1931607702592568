package app.tasks.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.TestEnv;
import t3.dataman.gui.MainWindow;
import t3.task.BSONFolderImportTask;
import t3.task.CSVImportTask;
import t3.task.Task;
import t3.task.TaskManager;
import t3.utils.app.AppSettings;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.units.BsonImportUnit;
import t3.utils.export.units.CsvImportUnit;
import t3.utils.state.InstanceParams;

class LocalTasksTabTest {

    LocalTasksTab tab;
    Table table;
    final List<String> messages = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        TestEnv.clearTasks();
        tab = LocalTasksTab.getOrCreate((CTabFolder) MainWindow.getInstance().getShell().getChildren()[0]);
        table = TestEnv.find(tab, Table.class, t -> true);
    }

    static Task save(final String name) {
        final CSVImportTask task = new CSVImportTask(name, new CsvImportUnit("rows.csv",
                ConnectionManager.getInstance().getConnection(TestEnv.MONGO_ID), "db", "rows"));
        return TaskManager.getInstance().saveTask(task, () -> { }, e -> { });
    }

    List<String> names() {
        return Arrays.stream(table.getItems()).map(i -> i.getText(1)).collect(Collectors.toList());
    }

    void select(final String... names) {
        table.setSelection(Arrays.stream(table.getItems()).filter(i -> Arrays.asList(names).contains(i.getText(1)))
                .toArray(TableItem[]::new));
    }

    /** Answers the next message box with the button, keeping its message. */
    void acknowledge(final String button) {
        TestEnv.answerDialog(shell -> {
            messages.add(TestEnv.find(shell, Label.class, l -> l.getText().length() > 15).getText());
            TestEnv.press(shell, button);
        });
    }

    void rename(final String newName, final boolean refused) {
        TestEnv.answerDialog(shell -> {
            TestEnv.type(shell, newName);
            TestEnv.press(shell, "OK");
            if (refused) {
                acknowledge("OK");
            }
        });
        tab.renameSelectedTask();
    }

    void clickHeader(final String text) {
        Arrays.stream(table.getColumns()).filter(c -> c.getText().equals(text)).findFirst().get().notifyListeners(SWT.Selection, null);
    }

    @Test
    void listsTasksAndUnreadableFileAsPlaceholder() throws Exception {
        save("alpha");
        Files.write(TestEnv.init().resolve("tasks").resolve("broken"), new byte[] { 1, 2, 3 });
        acknowledge("OK");
        TaskManager.getInstance().loadAllTasks();
        tab.refreshTasks();

        final TableItem alpha = table.getItem(names().indexOf("alpha"));
        assertEquals("Import from CSV", alpha.getText(2));
        assertSame(LocalTasksTab.disabledImage, alpha.getImage(0));
        final TableItem broken = table.getItem(names().indexOf("Failed to load task name "));
        assertSame(LocalTasksTab.warningImage, broken.getImage(0));
        assertTrue(((Task) broken.getData()).getValidationErrors().get(0).toString().contains("could not be read"));
    }

    @Test
    void renamesFromDialogAndCellKeepingSortAndRefusesTakenOrBlankNames() throws Exception {
        save("b");
        save("c");
        save("d");
        clickHeader("Task name");
        select("b");
        rename("e", false);
        assertEquals(List.of("c", "d", "e"), names());
        TaskManager.getInstance().loadAllTasks();
        assertTrue(TaskManager.getInstance().getAllTasks().stream().anyMatch(t -> t.getName().equals("e")));

        final org.eclipse.swt.graphics.Rectangle cell = table.getItem(names().indexOf("d")).getBounds(1);
        final org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
        click.x = cell.x + 2;
        click.y = cell.y + 2;
        click.button = 1;
        click.count = 2;
        table.notifyListeners(SWT.MouseDoubleClick, click);
        final Text editor = TestEnv.find(table, Text.class, t -> true);
        editor.setText("a");
        editor.notifyListeners(SWT.DefaultSelection, null);
        assertEquals(List.of("a", "c", "e"), names());

        select("c");
        rename("a", true);
        assertEquals("A task with the name a already exists.", messages.get(0));
        rename(" ", true);
        assertEquals("The task name can't be empty", messages.get(1));
        assertEquals(List.of("a", "c", "e"), names());
    }
}

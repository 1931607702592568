/*
 * Drives the local tasks tab through its table and dialogs. Each test starts from a cleared task
 * store, saves tasks through TaskManager, selects items and fires events, and answers each modal
 * dialog with an answer registered before the call that opens it. Message texts are kept in
 * messages in the order the boxes appear, so tests compare them by index.
 */
package app.tasks.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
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
import t3.task.CollectionImportTask;
import t3.task.RecurringSchedule;
import t3.task.ScheduleFrequency;
import t3.task.Task;
import t3.task.TaskManager;
import t3.utils.app.AppSettings;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.units.BsonImportUnit;
import t3.utils.export.units.CollectionImportUnit;
import t3.utils.export.units.CsvImportUnit;
import t3.utils.state.InstanceParams;

class LocalTasksTabTest {

    LocalTasksTab tab;
    Table table;
    /**
     * Filled by acknowledge, one entry per message box answered, in order.
     */
    final List<String> messages = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        TestEnv.clearTasks();
        // The tab goes into the first child of the main window's shell, cast to the tab folder.
        tab = LocalTasksTab.getOrCreate((CTabFolder) MainWindow.getInstance().getShell().getChildren()[0]);
        table = TestEnv.find(tab, Table.class, t -> true);
    }

    /**
     * Saves a CSV import task into db.rows on the test Mongo connection, ignoring the save
     * callbacks, and returns what saveTask gives back.
     */
    static Task save(final String name) {
        final CSVImportTask task = new CSVImportTask(name, new CsvImportUnit("rows.csv",
                ConnectionManager.getInstance().getConnection(TestEnv.MONGO_ID), "db", "rows"));
        return TaskManager.getInstance().saveTask(task, () -> { }, e -> { });
    }

    /**
     * Column 1 holds the task name; column 0 carries the image checked below.
     */
    List<String> names() {
        return Arrays.stream(table.getItems()).map(i -> i.getText(1)).collect(Collectors.toList());
    }

    void select(final String... names) {
        // Setting the selection from code sends no selection event, so the tests then call the
        // tab's methods directly.
        table.setSelection(Arrays.stream(table.getItems()).filter(i -> Arrays.asList(names).contains(i.getText(1)))
                .toArray(TableItem[]::new));
    }

    /** Answers the next message box with the button, keeping its message. */
    void acknowledge(final String button) {
        TestEnv.answerDialog(shell -> {
            // The first label longer than 15 characters is taken as the message, passing over
            // shorter labels in the box.
            messages.add(TestEnv.find(shell, Label.class, l -> l.getText().length() > 15).getText());
            TestEnv.press(shell, button);
        });
    }

    void rename(final String newName, final boolean refused) {
        // When the name is refused, the message box that follows is answered from inside this
        // answer.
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
        // Writes three bytes under tasks, giving loading a file it cannot read.
        final java.nio.file.Path file = Files.write(TestEnv.init().resolve("tasks").resolve("broken"), new byte[] { 1, 2, 3 });
        acknowledge("OK");
        TaskManager.getInstance().loadAllTasks();
        tab.refreshTasks();

        final TableItem alpha = table.getItem(names().indexOf("alpha"));
        assertEquals("Import from CSV", alpha.getText(2));
        assertSame(LocalTasksTab.disabledImage, alpha.getImage(0));
        // The unreadable file is listed under a placeholder name with a warning image, and
        // deleting its task removes the file.
        final TableItem broken = table.getItem(names().indexOf("Failed to load task name "));
        assertSame(LocalTasksTab.warningImage, broken.getImage(0));
        assertTrue(((Task) broken.getData()).getValidationErrors().get(0).toString().contains("could not be read"));
        TaskManager.getInstance().deleteTask((Task) broken.getData());
        assertTrue(Files.notExists(file));
    }

    @Test
    void renamesFromDialogAndCellKeepingSortAndRefusesTakenOrBlankNames() throws Exception {
        save("b");
        save("c");
        save("d");
        // One header click sorts by name, so the renamed task moves from first to last: b, c, d
        // becomes c, d, e.
        clickHeader("Task name");
        select("b");
        rename("e", false);
        assertEquals(List.of("c", "d", "e"), names());
        TaskManager.getInstance().loadAllTasks();
        assertTrue(TaskManager.getInstance().getAllTasks().stream().anyMatch(t -> t.getName().equals("e")));

        // A left double click two pixels inside d's name cell opens the inline text editor, and
        // DefaultSelection commits the typed name.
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
        // Renaming c to the taken name a, then to a blank, is refused with a message each time and
        // leaves the names as they were.
        rename("a", true);
        assertEquals("A task with the name a already exists.", messages.get(0));
        rename(" ", true);
        assertEquals("The task name can't be empty", messages.get(1));
        assertEquals(List.of("a", "c", "e"), names());
    }

    List<String> selectedNames() {
        return tab.getSelectedTasks().stream().map(Task::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void clonesDeletesAndUnschedulesAndTasksLoadAgain() throws Exception {
        final Task a = save("a");
        final RecurringSchedule daily = new RecurringSchedule(ZoneId.of("UTC"), ScheduleFrequency.DAILY, "0", "6");
        a.setSchedule(daily);
        TaskManager.getInstance().saveTask(a, () -> { }, e -> { });
        select("a");
        // The clone is selected once made; cloning a again while Copy of a exists adds the suffix
        // (1).
        tab.cloneSelectedTasks();
        assertEquals(List.of("Copy of a"), selectedNames());
        select("a");
        tab.cloneSelectedTasks();
        assertEquals(List.of("Copy of a(1)"), selectedNames());

        select("Copy of a", "Copy of a(1)");
        acknowledge("OK");
        tab.deleteSelectedTasks();
        assertTrue(messages.get(0).contains("permanently delete"));
        // Only a survives the deletion, with its schedule as saved.
        final List<Task> loaded = TaskManager.getInstance().loadAllTasks();
        assertEquals(1, loaded.size());
        assertEquals(daily, loaded.get(0).getSchedule());

        tab.refreshTasks();
        select("a");
        tab.unscheduleSelectedTasks();
        assertNull(TaskManager.getInstance().loadAllTasks().get(0).getSchedule());
    }

    @Test
    void headerCyclesNaturalAscendingDescendingAndTheSortSurvivesARestart() {
        final org.eclipse.swt.widgets.Shell restarted = new org.eclipse.swt.widgets.Shell();
        TaskManager.getInstance().saveTask(new CollectionImportTask("z", new CollectionImportUnit(null, "a", "b", null, "c", "d")), () -> { }, e -> { });
        save("a");
        TaskManager.getInstance().saveTask(new BSONFolderImportTask("m", TestEnv.MONGO_ID), () -> { }, e -> { });
        // Clicks until the table has no sort, which leaves the tasks in the order they were saved:
        // z, a, m.
        while (table.getSortColumn() != null && table.getSortDirection() != SWT.NONE) {
            clickHeader("Task name");
        }
        assertEquals(List.of("z", "a", "m"), names());
        clickHeader("Task name");
        assertEquals(List.of("a", "m", "z"), names());
        clickHeader("Task name");
        assertEquals(List.of("z", "m", "a"), names());

        // The first open tab's saved state rebuilds a tab on a fresh shell, as a restart would,
        // and it comes back sorted descending by name.
        final ViewState state = new ViewState();
        state.putAll((Map) ((List) AppSettings.getInstance().get("openTabs")).get(0));
        final LocalTasksTab reopened = new LocalTasksTab(state, new InstanceParams("parent", restarted));
        final Table reopenedTable = TestEnv.find(reopened, Table.class, t -> true);
        assertEquals("Task name", reopenedTable.getSortColumn().getText());
        assertEquals("z", reopenedTable.getItem(0).getText(1));
        restarted.dispose();

        // One more click after descending returns the original tab to the saved order.
        clickHeader("Task name");
        assertEquals(List.of("z", "a", "m"), names());
    }

    @Test
    void findSelectsTheTasksWhoseNamesContainTheTextAndCountsThem() {
        save("Alpha");
        save("alphabet");
        save("beta");
        tab.searchBar.openFind();
        // Typing alpha selects both names containing it, whatever their case.
        TestEnv.find(tab.searchBar, Text.class, t -> true).setText("alpha");
        assertEquals(List.of("Alpha", "alphabet"), selectedNames());
        final Label count = TestEnv.find(tab.searchBar, Label.class, l -> l.getText().contains("match"));
        assertEquals("2 matches", count.getText());

        final Menu options = new Menu(tab.getShell(), SWT.POP_UP);
        tab.fillOptionsMenu(options);
        final MenuItem matchCase = options.getItem(0);
        // The item is set and its listener fired by hand, since setting the selection sends no
        // event; with match case only alphabet remains.
        matchCase.setSelection(true);
        matchCase.notifyListeners(SWT.Selection, null);
        assertEquals(List.of("alphabet"), selectedNames());
        assertEquals("1 match", count.getText());
    }

    @Test
    void hoveringTheNameShowsTheSummary() {
        final BSONFolderImportTask folder = new BSONFolderImportTask("dump", TestEnv.MONGO_ID);
        folder.setUnits(List.of(new BsonImportUnit("/dump/db/c.bson", "db", "c")));
        // The tooltip is the task type, a blank line, then the unit's file and target.
        assertEquals("Import mongodump folder\n\nFile: /dump/db/c.bson\nTarget: db.c", new TaskNameLabelProvider().getToolTipText(folder));
    }

    @Test
    void runAndScheduleStopAtTheLicence() {
        save("a");
        select("a");
        // Each action stops with a message box, answered before the call that opens it.
        acknowledge("OK");
        tab.runSelectedTasks();
        assertEquals("Running tasks (1 unit) needs a licence, and no licence is installed.", messages.get(0));
        acknowledge("OK");
        tab.scheduleSelectedTasks();
        assertEquals("Task scheduling needs a licence, and no licence is installed.", messages.get(1));
    }
}

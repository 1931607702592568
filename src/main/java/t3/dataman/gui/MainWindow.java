package t3.dataman.gui;

import com.mongodb.MongoClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.tasks.ui.LocalTasksTab;
import app.tasks.ui.TaskChoice;
import app.tasks.ui.ViewState;
import t3.dataman.gui.exporttab.ExportController;
import t3.dataman.gui.exporttab.MainTab;
import t3.task.BSONFolderImportTask;
import t3.task.Task;
import t3.task.TaskManager;
import t3.task.TaskScheduler;
import t3.utils.app.AppSettings;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.ui.wizard.ExportState;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.units.BsonImportUnit;
import t3.utils.export.units.CollectionImportUnit;
import t3.utils.export.units.CsvImportUnit;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.state.InstanceParams;
import t3.utils.state.StatefulView;

/**
 * The main window: one shell with a tab folder whose first tab is the Tasks tab. The state of each
 * open tab is kept in the settings file as it changes, and the tabs are reopened from it at the
 * next start.
 */
public final class MainWindow {

    private static final String OPEN_TABS_KEY = "openTabs";

    private static MainWindow instance;

    private final Shell shell;
    private final CTabFolder tabFolder;
    private final LocalTasksTab tasksTab;

    private MainWindow(final Display display) {
        shell = new Shell(display);
        shell.setText("T3 Data Manager");
        shell.setLayout(new FillLayout());
        shell.setSize(1000, 650);
        tabFolder = new CTabFolder(shell, SWT.BORDER);
        tabFolder.addCTabFolder2Listener(CTabFolder2Listener.closeAdapter(e -> {
            ((CTabItem) e.item).getControl().dispose();
            saveTabStates();
        }));

        tasksTab = (LocalTasksTab) restoreTabs();
        final CTabItem tasksItem = new CTabItem(tabFolder, SWT.NONE, 0);
        tasksItem.setText("Tasks");
        tasksItem.setControl(tasksTab);
        tabFolder.setSelection(tasksItem);

        StatefulView.addStateListener(view -> saveTabStates());
    }

    public static MainWindow getInstance() {
        if (instance == null) {
            instance = new MainWindow(Display.getDefault());
        }
        return instance;
    }

    public Shell getShell() {
        return shell;
    }

    /**
     * Reopens the tabs whose states the last session saved (a SQL migration tab only where the
     * licence allows it), and returns the Tasks tab, made anew when no state of it was saved.
     */
    private StatefulView restoreTabs() {
        final InstanceParams params = new InstanceParams("parent", tabFolder);
        final Object saved = AppSettings.getInstance().get(OPEN_TABS_KEY);
        StatefulView tasksTab = null;
        AppSettings.getInstance().setRestoring(true);
        try {
            for (Object state : saved instanceof List ? (List) saved : new ArrayList<>()) {
                if (LocalTasksTab.class.getName().equals(((Map) state).get("view"))) {
                    final ViewState viewState = new ViewState();
                    viewState.putAll((Map) state);
                    tasksTab = new LocalTasksTab(viewState, params);
                } else if (MainTab.class.getName().equals(((Map) state).get("view"))
                        && TaskChoice.MIGRATION_TO_SQL.canBeUsedWithCurrentLicense(true)) {
                    openExportTab(new ExportController((Map) state));
                }
            }
        } finally {
            AppSettings.getInstance().setRestoring(false);
        }
        return tasksTab != null ? tasksTab : LocalTasksTab.getOrCreate(tabFolder);
    }

    /**
     * Opens a closable SQL migration export tab of the controller.
     */
    private void openExportTab(final ExportController controller) {
        final CTabItem item = new CTabItem(tabFolder, SWT.CLOSE);
        item.setText("SQL migration");
        final MainTab tab = new MainTab(controller, tabFolder, SWT.NONE);
        item.setControl(tab);
        tabFolder.setSelection(item);
        controller.refreshState();
    }

    private void saveTabStates() {
        if (AppSettings.getInstance().isRestoring()) {
            return;
        }
        final List<Map<String, Object>> states = new ArrayList<>();
        for (CTabItem item : tabFolder.getItems()) {
            if (item.getControl() instanceof StatefulView && !item.getControl().isDisposed()) {
                states.add(new HashMap<>(((StatefulView) item.getControl()).getViewState()));
            }
        }
        AppSettings.getInstance().put(OPEN_TABS_KEY, states);
    }

    public void refreshTasks() {
        if (!tasksTab.isDisposed()) {
            tasksTab.refreshTasks();
        }
    }

    /**
     * Imports the unit's CSV file into its collection, one document per row. Errors are logged.
     */
    public void runImport(final CsvImportUnit unit) {
        try {
            final List<Document> documents = unit.readDocuments();
            if (!documents.isEmpty()) {
                unit.getSourceConnection().getClient().getDatabase(unit.getDatabase()).getCollection(unit.getCollection())
                        .insertMany(documents);
            }
            Logger.info("CSV import of {} wrote {} documents into {}.{}", unit.getFile(), documents.size(), unit.getDatabase(),
                    unit.getCollection());
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Error when importing " + unit.getFile());
        }
    }

    /**
     * Writes the documents of the unit's source collection into its target collection. Errors are logged.
     */
    public void runImport(final CollectionImportUnit unit) {
        try {
            final List<Document> documents = unit.getSourceConnection().getClient().getDatabase(unit.getSourceDatabase())
                    .getCollection(unit.getSourceCollection()).find().into(new ArrayList<>());
            if (!documents.isEmpty()) {
                unit.getTargetConnection().getClient().getDatabase(unit.getTargetDatabase())
                        .getCollection(unit.getTargetCollection()).insertMany(documents);
            }
            Logger.info("Collection import from {}.{} wrote {} documents into {}.{}", unit.getSourceDatabase(),
                    unit.getSourceCollection(), documents.size(), unit.getTargetDatabase(), unit.getTargetCollection());
        } catch (RuntimeException e) {
            Logger.error(e, "Error when importing " + unit.getSourceDatabase() + "." + unit.getSourceCollection());
        }
    }

    /**
     * Imports each unit's .bson file into its collection on the task's connection. Errors are logged.
     */
    public void runImport(final BSONFolderImportTask task) {
        final MongoClient client = ConnectionManager.getInstance().getConnection(task.getConnectionUUID()).getClient();
        for (Object each : task.getUnits()) {
            final BsonImportUnit unit = (BsonImportUnit) each;
            try {
                final List<RawBsonDocument> documents = unit.readDocuments();
                if (!documents.isEmpty()) {
                    client.getDatabase(unit.getDatabase()).getCollection(unit.getCollection(), RawBsonDocument.class)
                            .insertMany(documents);
                }
                Logger.info("BSON import of {} wrote {} documents into {}.{}", unit.getFile(), documents.size(), unit.getDatabase(),
                        unit.getCollection());
            } catch (IOException | RuntimeException e) {
                Logger.error(e, "Error when importing " + unit.getFile());
            }
        }
    }

    public void openExport() {
        new WizardDialog(shell, new ExportWizard(new ExportState())).open();
    }

    /**
     * Opens a new SQL migration export tab where the licence allows it, or the editor on a new
     * import task of the chosen type, then asks for its name and saves it.
     */
    public void openTaskWizard(final TaskChoice choice) {
        if (choice == TaskChoice.MIGRATION_TO_SQL) {
            if (choice.canBeUsedWithCurrentLicense(false)) {
                openExportTab(new ExportController());
            }
            return;
        }
        final Task task = ImportTaskDialog.edit(shell, ImportTaskDialog.newTask(choice));
        if (task != null) {
            TaskManager.getInstance().promptAndSaveTask(shell, (name, cloud) -> {
                task.setName((String) name);
                return task;
            }, false, saved -> Logger.info("saved new task {}", task.getName()),
                    e -> MessageDialogs.showError(shell, "Failed to save task", (Exception) e));
        }
    }

    /**
     * Starts the program: the main window with the Tasks tab, the saved tasks and the scheduler,
     * which is woken to stop when the window closes.
     */
    public static void main(final String[] args) {
        final Display display = new Display();
        final MainWindow window = getInstance();
        TaskManager.getInstance().loadAllTasks();
        window.refreshTasks();
        TaskScheduler.INSTANCE.start();
        window.shell.addDisposeListener(e -> TaskScheduler.INSTANCE.wakeUp());
        window.shell.open();
        while (!window.shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }
}

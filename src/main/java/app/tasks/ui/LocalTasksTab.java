package app.tasks.ui;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.gui.MainWindow;
import t3.task.Task;
import t3.task.TaskManager;
import t3.task.TaskScheduler;
import t3.utils.OsInfo;
import t3.utils.usage.UsageTracker;
import t3.utils.commands.CommandBinder;
import t3.utils.commands.CommandId;
import t3.utils.commands.CommandMap;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnectionManager;
import t3.utils.connman.events.ConnectionListener;
import t3.utils.docsview.CellFocusHighlighter;
import t3.utils.docsview.FocusTableViewer;
import t3.utils.docsview.tableview.SortOrder;
import t3.utils.gui.EditorActivationStrategy;
import t3.utils.gui.FindReplaceBar;
import t3.utils.gui.FindReplaceTarget;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.images.ImageKey;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.state.InstanceParams;
import t3.utils.state.State;
import t3.utils.state.StatefulView;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.UiThread;
import t3.utils.widgets.WidgetFactory;

/**
 * The Tasks tab user interface, which displays all {@link Task}s in a table viewer.  This view allows users to select and operate on
 * tasks in a variety of ways.  Besides just basic types of operations (run, edit, delete, etc.), the user can also perform more complex
 * operations, such as scheduling, depending on what task(s) are selected.
 *
 */
public final class LocalTasksTab extends Composite implements StatefulView, FindReplaceTarget {

    /**
     * Images are static, so every tab instance shares them, and nothing in this class ever
     * disposes them.
     */
    static final Image runImage =
            ImageRegistry.get(ImageKey.TasksRun);

    static final Image addImage =
            ImageRegistry.get(ImageKey.TasksAdd);

    static final Image editImage =
            ImageRegistry.get(ImageKey.TasksEdit);

    static final Image renameImage =
            ImageRegistry.get(ImageKey.TasksRename);

    static final Image removeImage =
            ImageRegistry.get(ImageKey.TasksRemove);

    static final Image cloneImage =
            ImageRegistry.get(ImageKey.Duplicate);

    static final Image scheduleImage =
            ImageRegistry.get(ImageKey.TasksSchedule);

    static final Image unscheduleImage =
            ImageRegistry.get(ImageKey.TasksUnschedule);

    static final Image enabledImage =
            ImageRegistry.get(ImageKey.Enabled);

    static final Image linkBreakImage =
            ImageRegistry.get(ImageKey.LinkBreak);

    static final Image lockImage =
            ImageRegistry.get(ImageKey.LockLocked);

    static final Image disabledImage =
            ImageRegistry.get(ImageKey.Disabled);

    static final Image warningImage =
            ImageRegistry.get(ImageKey.Warning);

    private ToolItem runItem;

    private ToolItem editItem;

    private ToolItem cloneItem;

    private ToolItem deleteItem;

    private ToolItem scheduleItem;

    private ToolItem unscheduleItem;

    private Table taskTable;

    private FocusTableViewer taskViewer;

    List<Task> tasks;

    FindReplaceBar searchBar;

    /**
     * Natural order sorts by task type description, ignoring case, not by name. Every sortable
     * column uses it for its Natural state.
     */
    private final Comparator<Task> naturalOrder = Comparator.comparing((Task t) -> t.getTaskType().getDescription().toLowerCase());

    /**
     * Holds each column's current sort order. A column with no entry counts as Natural, and
     * getSortOrder inserts that entry on first read.
     */
    private final Map<TableColumn, SortOrder> sortOrders = new HashMap<>();

    /**
     * Maps each column to a map from SortOrder to Comparator. Only columns passed to
     * addSortableColumn have an entry, so sortTasks must only receive those columns or null.
     */
    private final Map<TableColumn, Map<SortOrder, Comparator<Task>>> sortComparators = new HashMap<>();

    /**
     * Keyed by Task.hashCode() and holding areConnectionsValid(). It is rebuilt from scratch on
     * every task reload and connection change.
     */
    final Map taskStates = new HashMap<>();

    /**
     * While true, refreshTasks returns at once. This lets a batch of changes end with a single
     * reload.
     */
    private boolean updating = false;

    private static final String TAB_NAME = "LocalTasksTab";

    /**
     * Returns the existing tab, or creates and registers a new one if none exists.
     *
     * @param  parent  the parent composite.
     *
     * @return the {@link Composite} object.
     */
    public static LocalTasksTab getOrCreate(final Composite parent) {

        // Instances are looked up by their parent composite, so each parent gets at most one tab.
        final InstanceParams params = new InstanceParams("parent", parent);

        LocalTasksTab tab = (LocalTasksTab) StatefulView.findInstance(LocalTasksTab.class, params);

        if (tab == null) {
            tab = new LocalTasksTab(parent);
            tab.registerInstance();
        }

        return tab;
    }

    /**
     * Creates an instance.
     *
     * @param  parent  the parent composite.
     */
    public LocalTasksTab(final Composite parent) {

        super(parent, SWT.NONE);

        initLayout(this);

        // One listener instance is kept so the dispose hook removes the same reference it added.
        // It is registered only after initLayout, so tasks is already loaded when the first
        // connection event arrives.
        final ConnectionListener refreshListener = this::refreshTaskStates;

        ConnectionManager.getInstance().getChangeNotifier().addListener(refreshListener);

        ServerConnectionManager.getInstance().getChangeNotifier().addListener(refreshListener);

        // Unregistering on dispose stops connection events from refreshing a disposed viewer.
        addDisposeListener(e -> {
            ConnectionManager.getInstance().getChangeNotifier().removeListener(refreshListener);
            ServerConnectionManager.getInstance().getChangeNotifier().removeListener(refreshListener);
        });

        // searchBar only exists after initLayout, so this call must stay after it.
        searchBar.configure(true, false);
    }

    /**
     * Creates an instance with the provided default state.
     *
     * @param  state   the default state for the tab.
     * @param  params  for instantiation parameters, supports "parent" {@link Composite}.
     */
    public LocalTasksTab(final ViewState state, final InstanceParams params) {

        this((Composite) params.get("parent"));

        // The saved sort is applied after restoreState and after the table has been built by the
        // delegated constructor.
        restoreState();

        // Restore sort column and direction state

        final String sortColumnKey = (String) state.get("sortColumn");

        // Columns are matched by their "uniqueKey" data rather than text or index, because the
        // status column has no text. If the key is null or unknown, nothing matches and the
        // default order stays.
        final TableColumn sortColumn =
                Arrays.stream(taskTable.getColumns()).filter(c -> c.getData("uniqueKey").equals(sortColumnKey)).findFirst().orElse(null);

        if (sortColumn != null) {

            // The stored order must be set first, because sortTasks reads it from sortOrders.
            setSortOrder(sortColumn, SortOrder.fromName((String) state.get("sortDirection")));
            sortTasks(sortColumn);
        }
    }

    /**
     * Initializes the composite layout and widgets.
     *
     * @param  parent  the parent {@link Composite} under which the tab will be laid out.
     */
    protected void initLayout(final Composite parent) {

        parent.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        parent.setLayout(GridLayoutBuilder.builder().margins(0, 0).build());

        final Composite toolBarComp = new Composite(parent, SWT.NONE);
        toolBarComp.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        toolBarComp.setLayout(GridLayoutBuilder.plainBuilder().spacing(5, 5).columns(2).build());

        final ToolBar toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(toolBarComp);
        toolBar.setLayoutData(GridDataBuilder.plainBuilder().align(SWT.BEGINNING, SWT.FILL).grab(true, false).build());

        final ToolItem newItem = new ToolItem(toolBar, SWT.PUSH);
        newItem.setImage(addImage);
        newItem.setText("New Task");
        newItem.addSelectionListener(new NewTaskSelectionListener(this));

        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(runImage);
        runItem.setText("Run");
        runItem.addSelectionListener(new RunSelectionListener(this));

        editItem = new ToolItem(toolBar, SWT.PUSH);
        editItem.setImage(editImage);
        editItem.setText("Edit");
        editItem.addSelectionListener(new EditSelectionListener(this));

        cloneItem = new ToolItem(toolBar, SWT.PUSH);
        cloneItem.setImage(cloneImage);
        cloneItem.setText("Clone");
        cloneItem.addSelectionListener(new CloneSelectionListener(this));

        deleteItem = new ToolItem(toolBar, SWT.PUSH);
        deleteItem.setImage(removeImage);
        deleteItem.setText("Delete");
        deleteItem.addSelectionListener(new DeleteSelectionListener(this));

        scheduleItem = new ToolItem(toolBar, SWT.PUSH);
        scheduleItem.setImage(scheduleImage);
        scheduleItem.setText("Schedule");
        scheduleItem.addSelectionListener(new ScheduleSelectionListener(this));

        unscheduleItem = new ToolItem(toolBar, SWT.PUSH);
        unscheduleItem.setImage(unscheduleImage);
        unscheduleItem.setText("Unschedule");
        unscheduleItem.addSelectionListener(new UnscheduleSelectionListener(this));

        // searchBar must exist before createTable, which binds searchBar::openFind and ends in
        // refreshTasks calling searchBar.refreshMatches.
        searchBar = new FindReplaceBar(this, SWT.NONE, this, true, false, false, true);

        // Create table control and viewer

        createTable(parent);

        // The tool items above must already exist, because createTable reaches updateActionStates
        // through refreshTasks.
        updateActionStates();

        parent.pack(true);
    }

    /**
     * Selects the specified task in the table viewer.
     *
     * @param  task  the task to select.
     */
    public void selectTask(final Task task) {

        if (tasks == null || taskTable == null || taskTable.isDisposed()) {
            return;
        }

        if (tasks.contains(task)) {

            // This assumes row idx shows tasks.get(idx), which holds because sortTasks reorders
            // tasks in place and then refreshes the viewer.
            for (int idx = 0; idx < taskTable.getItemCount(); idx++) {

                final Task tsk = tasks.get(idx);

                if (tsk.equals(task)) {

                    taskTable.setFocus();
                    taskTable.setSelection(idx);

                    // Programmatic setSelection sends no SWT selection event, so the tool bar
                    // state is updated by hand.
                    updateActionStates();

                    break;
                }
            }
        }
    }

    /**
     * Selects multiple tasks in the table viewer.
     *
     * @param  taskList  the list of tasks to select.
     */
    private void selectTasks(final List<Task> taskList) {

        // An empty or null list returns early, leaving the current selection untouched.
        if (taskList == null || taskList.isEmpty() || taskTable == null || taskTable.isDisposed()) {
            return;
        }

        final List<Integer> indices = new ArrayList<>();

        taskList.forEach(t -> {

            if (tasks.contains(t)) {

                for (int idx = 0; idx < taskTable.getItemCount(); idx++) {

                    final Task tsk = tasks.get(idx);

                    if (tsk.equals(t)) {
                        indices.add(idx);
                    }
                }
            }
        });

        if (!indices.isEmpty()) {

            taskTable.setFocus();
            // Every row equal to a requested task is selected. Tasks no longer in the list are
            // skipped silently.
            taskTable.setSelection(indices.stream().mapToInt(i -> i).toArray());

            updateActionStates();
        }
    }

    /**
     * Updates the user interface based on whether tasks are selected or not.
     */
    private void updateActionStates() {

        // Run, Edit, Clone, Delete and Schedule need at least one selected task. Unschedule needs
        // at least one selected task that has a schedule.
        final List<Task> selection = getSelectedTasks();

        final boolean isEnabled = !selection.isEmpty();

        final boolean canUnschedule = selection.stream().anyMatch(t -> t.getSchedule() != null);

        runItem.setEnabled(isEnabled);
        editItem.setEnabled(isEnabled);
        cloneItem.setEnabled(isEnabled);
        deleteItem.setEnabled(isEnabled);
        scheduleItem.setEnabled(isEnabled);
        unscheduleItem.setEnabled(canUnschedule);
    }

    /**
     * Returns the currently selected {@link Task}s.
     *
     * @return a {@link List} of {@link Task} objects.
     */
    final List<Task> getSelectedTasks() {

        final TableItem[] tableItems = taskTable.getSelection();

        // Each row's data is its Task element. No selection yields an empty list.
        return Arrays.stream(tableItems).map(i -> (Task) i.getData()).collect(Collectors.toList());
    }

    /**
     * Determines whether or not all of the selected tasks are enabled.
     *
     * @return {@code true} if all of the selected tasks are available.
     */
    private boolean allSelectedEnabled() {

        // Determine if any selected tasks are disabled

        for (final Task task : getSelectedTasks()) {

            // The first task that fails stops the check, so the tasks after it are not asked.
            if (!task.canBeUsedWithPrompt()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Prompts the user then creates a new task and opens a wizard for that task type.
     */
    public void createNewTask() {

        final TaskChoiceDialog dialog = new TaskChoiceDialog(getShell());

        if (dialog.open() == Window.OK) {

            final TaskChoice choice = dialog.getChoice();

            // EXPORT opens the export window instead of a task wizard.
            if (choice.equals(TaskChoice.EXPORT)) {
                MainWindow.getInstance().openExport();
            } else {
                MainWindow.getInstance().openTaskWizard(choice);
            }
        }
    }

    /**
     * Renames the currently selected task by showing a dialog.
     */
    public void renameSelectedTask() {

        final List<Task> selectedTasks = getSelectedTasks();

        // Renaming only happens with exactly one task selected; any other count does nothing.
        if (selectedTasks.size() == 1) {

            final Task task = selectedTasks.get(0);

            final String currentName = task.getName();

            final String message = "Rename task " + currentName;

            // No validator is given, so any text, including an empty string, reaches renameTask.
            final InputDialog dialog = new InputDialog(getShell(), "Rename Task", message, currentName, null);

            if (dialog.open() == Window.OK) {
                renameTask(task, dialog.getValue());
            }
        }
    }

    /**
     * Runs the currently selected tasks.
     */
    final void runSelectedTasks() {

        // If even one selected task is not runnable, none of them run.
        final List<Task> selectedTasks = getSelectedTasks();

        // If all selected tasks are runnable...

        if (selectedTasks.stream().allMatch(Task::isRunnable)) {

            // Run them normally

            selectedTasks.forEach(t -> {

                // Returning here skips only this task; the forEach carries on with the next one.
                if (!t.isExecutionAllowed(getShell())) {
                    return;
                }

                t.prepareEdit(getShell());

                // Execution is stamped with the current time and logged only after execute
                // returns.
                t.execute(Instant.now());

                UsageTracker.INSTANCE.logTaskExecuted(t.getTaskType(), false);
            });

            // If all selected tasks can be run "silently"...
        } else if (selectedTasks.stream().allMatch(Task::canBeUsedSilently)) {

            for (final Task task : selectedTasks) {

                final List errors = task.getValidationErrors();

                // Each task with errors gets its own warning dialog. A null error list is treated
                // the same as an empty one.
                if (errors != null && !errors.isEmpty()) {

                    Dialogs.showWarning(getShell(), String.format("Task '%s' cannot be run", task.getName()),
                            String.join("\n\n", errors) + "\n\nYou can still edit the task to fix the problem(s) above.");
                }
            }
        }
    }

    /**
     * Edits the currently selected tasks.
     */
    final void editSelectedTasks() {

        if (!allSelectedEnabled()) {
            return;
        }

        final List<Task> selectedTasks = getSelectedTasks();

        // allSelectedEnabled returns true for an empty selection, so emptiness is checked
        // separately.
        if (selectedTasks.isEmpty()) {
            return;
        }

        selectedTasks.forEach(Task::register);
    }

    /**
     * Clones the currently selected tasks.
     */
    final void cloneSelectedTasks() {

        final List<Exception> errors = new ArrayList<>();

        final List<Task> newTasks = new ArrayList<>();

        // Determine if any of the tasks' incremental execution controls are enabled; if so, show a warning since a cloned task will not
        // keep its latest execution state

        boolean inclExeEnabled = false;

        // The flag is set as soon as any selected task reports requiresPremiumLicense(); one such
        // task is enough.
        for (final Task task : getSelectedTasks()) {

            if (task.requiresPremiumLicense()) {

                inclExeEnabled = true;

                break;
            }
        }

        if (inclExeEnabled) {

            // Declining the prompt returns before any task is validated or copied.
            if (!Dialogs
                    .confirm(getShell(), "Clone tasks",
                    "You have enabled incremental execution on one or more tasks in your selection.\n"
                    + "Cloning a task with incremental execution enabled will clone its configuration, but not its latest execution state.\n"
                    + "Are you sure you want to proceed?", "LocalTasksTab::cloneTaskWithPylo")) {

                return;
            }
        }

        // Clone all tasks

        final Map<String, List<Map>> scheduledTaskCounts = new HashMap<>();

        // All tasks are validated before any copy is made. One invalid task cancels the whole
        // batch, so nothing is half cloned.
        for (final Task task : getSelectedTasks()) {

            // Don't allow cloning tasks with validation errors
            // Show a dialog, then exit

            final List taskValidationErrors = task.getValidationErrors();

            if (taskValidationErrors != null && !taskValidationErrors.isEmpty()) {

                Dialogs.showWarning(getShell(), String.format("Task '%s' cannot be cloned", task.getName()),
                        String.join("\n\n", taskValidationErrors));

                return;
            }
        }

        // The selection is read again here; refreshTasks is suppressed while this runs, so rows
        // stay put until the single reload at the end.
        runWithoutRefresh(() -> getSelectedTasks().forEach(t -> {

            try {

                final Task cloned = TaskManager.getInstance().copyTask(t);

                newTasks.add(cloned);

                // Only scheduled source tasks are counted, grouped by type description. For
                // example, cloning two scheduled tasks of the same type gives one key whose list
                // holds two parameter maps.
                if (t.getSchedule() != null) {

                    final String taskType = t.getTaskType().getDescription();

                    final Map schedParams = t.getSchedule().getParameters();

                    if (!scheduledTaskCounts.containsKey(taskType)) {
                        scheduledTaskCounts.put(taskType, new ArrayList<>());
                    }

                    scheduledTaskCounts.get(taskType).add(schedParams);
                }

            } catch (final Exception e) {
                // A failed copy is recorded and the loop continues with the next task.
                errors.add(e);
            }
        }));

        // Select the new task(s)

        selectTasks(newTasks);

        // On error, notify user

        if (!errors.isEmpty()) {

            // Each failure appears on its own line as its exception's toString().
            Dialogs.showError(getShell(), "Failed to clone Task(s)",
                    errors.stream().map(e -> e.toString()).collect(Collectors.joining("\n")));
        }

        // Usage data collection

        if (!scheduledTaskCounts.isEmpty()) {
            UsageTracker.INSTANCE.logTasksCloned(scheduledTaskCounts);

        }
    }

    /**
     * Removes the currently selected tasks.
     */
    final void deleteSelectedTasks() {

        final List<Task> selectedTasks = getSelectedTasks();

        if (selectedTasks.isEmpty()) {
            return;
        }

        // Prompt user to proceed

        final String message = "This action will permanently delete the selected tasks.";

        // The OK button is at index 0 of the shown labels. Any other result aborts before anything
        // is deleted.
        if (Dialogs.openMessageDialog(getShell(), "Delete tasks", message + "\n\nAre you sure you wish to continue?", MessageDialog.CONFIRM,
                "tasks_delete", new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
                0, 1) != 0) {
            return;
        }

        // Delete all selected tasks

        final List<Exception> errors = new ArrayList<>();

        runWithoutRefresh(() -> selectedTasks.forEach(t -> {

            try {
                // A failed deletion does not stop the remaining ones. All errors are reported
                // together afterwards.
                TaskManager.getInstance().deleteTask(t);
            } catch (final Exception e) {
                errors.add(e);
            }
        }));

        // On error, notify user

        if (!errors.isEmpty()) {

            Dialogs.showError(getShell(), "Failed to delete task(s)",
                    errors.stream().map(e -> e.toString()).collect(Collectors.joining("\n")));
        }
    }

    /**
     * Schedules the currently selected tasks.
     */
    final void scheduleSelectedTasks() {

        runWithoutRefresh(() -> TaskScheduler.INSTANCE.scheduleAll(getSelectedTasks(), getShell()));
    }

    /**
     * Unschedules any currently selected and scheduled tasks.
     */
    final void unscheduleSelectedTasks() {

        // The prompt appears only when more than one task is selected; a single task is
        // unscheduled without asking.
        if (getSelectedTasks().size() > 1 && Dialogs.openMessageDialog(getShell(), "Unschedule Tasks",
                "This action will reset scheduling information for multiple tasks at once.\n\nAre you sure you wish to continue?",
                MessageDialog.CONFIRM, "tasks_unschedule_multiple", new String[] { IDialogConstants.OK_LABEL,
                        IDialogConstants.CANCEL_LABEL }, 0, 1) != 0) {

            return;
        }

        runWithoutRefresh(() -> getSelectedTasks().forEach(t -> {

            // The schedule is cleared before saving. Save failures are shown per task, and success
            // needs no action.
            t.setSchedule(null);

            TaskManager.getInstance().saveTask(t, () -> {
                // no-op
            }, e -> Dialogs.showException(getShell(), "Failed to save task", e));
        }));
    }

    /**
     * Creates and lays out the main table and viewer which will display tasks to the user.
     *
     * @param  parent  the parent {@link Composite}.
     */
    private void createTable(final Composite parent) {

        // Table

        taskTable = (Table) WidgetFactory.TABLE.create(parent);
        taskTable.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        // Clicking outside of any row deselects all rows
        taskTable.addListener(SWT.MouseDown, e -> {

            // A click below the last row hits no item. deselectAll sends no selection event, so
            // the tool bar is updated here.
            if (taskTable.getItem(new Point(e.x, e.y)) == null) {
                taskTable.deselectAll();
                updateActionStates();
            }
        });

        // Table viewer

        taskViewer = new FocusTableViewer(taskTable);
        ColumnViewerToolTipSupport.enableFor(taskViewer);
        final CellFocusHighlighter cellNavStrategy = new CellFocusHighlighter(taskViewer);
        final TableViewerFocusCellManager focusCellHighlighter = new TableViewerFocusCellManager(taskViewer, cellNavStrategy);
        taskViewer.setFocusCellManager(focusCellHighlighter);
        final ColumnViewerEditorActivationStrategy activationSupport = new EditorActivationStrategy(taskViewer);
        final int activationFeatures = ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION;
        TableViewerEditor.create(taskViewer, focusCellHighlighter, activationSupport, activationFeatures);

        TableViewerColumn col = new TableViewerColumn(taskViewer, SWT.LEFT);
        col.setLabelProvider(new TaskStatusLabelProvider(this));
        // The status column has icons only, no header text, and is not sortable.
        col.getColumn().setWidth(OsInfo.isLinux() ? 19 : 25);
        // These "uniqueKey" values are saved as "sortColumn" in the view state. Renaming one drops
        // a saved sort on that column.
        col.getColumn().setData("uniqueKey", "taskStatusColumn");

        col = new TableViewerColumn(taskViewer, SWT.LEFT);
        col.setLabelProvider(new TaskNameLabelProvider());
        col.getColumn().setText("Task name");
        col.getColumn().setWidth(250);
        col.getColumn().setData("uniqueKey", "taskNameColumn");
        col.setEditingSupport(new TaskNameEditingSupport(this, taskViewer));
        // Both comparators lowercase the name, so sorting ignores case and expects a non-null
        // name.
        addSortableColumn(col.getColumn(), Comparator.comparing((Task t) -> t.getName().toLowerCase()),
                Comparator.comparing((Task t) -> t.getName().toLowerCase(), Comparator.reverseOrder()));

        col = new TableViewerColumn(taskViewer, SWT.LEFT);
        col.setLabelProvider(new TaskTypeLabelProvider());
        col.getColumn().setText("Task type");
        col.getColumn().setWidth(200);
        col.getColumn().setData("uniqueKey", "taskTypeColumn");
        addSortableColumn(col.getColumn(), Comparator.comparing((Task t) -> t.getTaskType().getDescription().toLowerCase()),
                Comparator.comparing((Task t) -> t.getTaskType().getDescription().toLowerCase(), Comparator.reverseOrder()));

        // The schedule column is not sortable. A double-click on it opens scheduling instead.
        final TableViewerColumn scheduleCol = new TableViewerColumn(taskViewer, SWT.LEFT);
        scheduleCol.setLabelProvider(new TaskScheduleLabelProvider());
        scheduleCol.getColumn().setText("Schedule");
        scheduleCol.getColumn().setWidth(250);
        scheduleCol.getColumn().setData("uniqueKey", "taskScheduleColumn");

        // Register tasks as elements in table viewer
        taskViewer.setContentProvider(new TaskContentProvider(this));

        // Set tab-specific actions

        final CommandMap commandMap = new CommandMap();

        commandMap.bind(CommandId.TASKS_RUN_TASK).to(this::runSelectedTasks);
        commandMap.bind(CommandId.TASKS_CREATE_TASK).to(this::createNewTask);
        commandMap.bind(CommandId.TASKS_EDIT_TASK).to(this::editSelectedTasks);
        commandMap.bind(CommandId.TASKS_RENAME_TASK).to(() -> renameSelectedTask());
        commandMap.bind(CommandId.TASKS_CLONE_TASK).to(this::cloneSelectedTasks);
        commandMap.bind(CommandId.GENERAL_REMOVE_ITEM).to(this::deleteSelectedTasks);
        commandMap.bind(CommandId.TASKS_SCHEDULE_TASK).to(this::scheduleSelectedTasks);
        commandMap.bind(CommandId.TASKS_UNSCHEDULE_TASK).to(this::unscheduleSelectedTasks);

        commandMap.bind(CommandId.FIND_REPLACE_OPEN_FIND).to(searchBar::openFind);

        CommandBinder.install(taskTable, commandMap);

        // Context menu

        final Menu contextMenu = new Menu(taskTable);
        taskTable.setMenu(contextMenu);
        contextMenu.addMenuListener(new TaskMenuListener(this, contextMenu));

        // Schedule column click handler

        final int scheduleColIdx = Arrays.asList(taskTable.getColumns()).indexOf(scheduleCol.getColumn());

        taskTable.addListener(SWT.MouseDoubleClick, e -> {

            final Point p = new Point(e.x, e.y);

            // Rows are scanned from the first visible one, and at most one row's cell can contain
            // the point. The action applies to the current selection, not only to the row clicked.
            for (int i = taskTable.getTopIndex(); i < taskTable.getItemCount(); i++) {

                if (taskTable.getItem(i).getBounds(scheduleColIdx).contains(p)) {
                    scheduleSelectedTasks();
                }
            }
        });

        // Add listener to update UI state

        taskViewer.addSelectionChangedListener(e -> updateActionStates());

        // Populate table viewer

        refreshTasks();
    }

    /**
     * Adds a table column that naturally sorts elements in the same fashion as the natural comparator.
     *
     * @param  column      the sortable column.
     * @param  ascendComp  the comparator specifying the "ascend" ordering.
     * @param  descComp    the comparator specifying the "descend" ordering.
     */
    private void addSortableColumn(final TableColumn column, final Comparator<Task> ascendComp, final Comparator<Task> descComp) {

        registerSortComparators(column, ascendComp, descComp);

        column.addSelectionListener(new SortColumnSelectionListener(this, column));
    }

    /**
     * Registers the comparators for the specified column.
     *
     * @param  column      the column to apply the sort comparator to.
     * @param  ascendComp  the comparator specifying the "ascend" ordering.
     * @param  descComp    the comparator specifying the "descend" ordering.
     */
    private void registerSortComparators(final TableColumn column, final Comparator<Task> ascendComp, final Comparator<Task> descComp) {

        final Map<SortOrder, Comparator<Task>> columnComparators =
                sortComparators.computeIfAbsent(column, c -> new HashMap<>());

        // Natural always maps to the shared type-based order, whatever the column.
        columnComparators.put(SortOrder.Natural, naturalOrder);
        columnComparators.put(SortOrder.Ascending, ascendComp);
        columnComparators.put(SortOrder.Descending, descComp);
    }

    /**
     * Resorts the table based on the current column's sort order.
     */
    private void resortByColumn() {
        sortTasks(taskTable.getSortColumn());
    }

    /**
     * Gets the sort order of the specified table column.
     *
     * @param  column  the column whose sort order to return.
     *
     * @return the {@link SortOrder}.
     */
    private SortOrder getSortOrder(final TableColumn column) {

        // computeIfAbsent stores Natural, so the column then takes part in the reset inside
        // sortTasks.
        return sortOrders.computeIfAbsent(column, c -> SortOrder.Natural);
    }

    /**
     * Sets the sort order for the specified table column.
     *
     * @param  column     the column whose sort order to set.
     * @param  sortOrder  the {@link SortOrder} to apply to the column.
     */
    private void setSortOrder(final TableColumn column, final SortOrder sortOrder) {

        sortOrders.put(column, sortOrder);
    }

    /**
     * Toggles the sort order of the specified table column.
     *
     * @param  column  the column whose sort order to toggle.
     */
    final void toggleSortOrder(final TableColumn column) {

        // Clicking cycles Natural, then Ascending, then Descending, then back to Natural.
        switch (getSortOrder(column)) {

            case Natural:
                setSortOrder(column, SortOrder.Ascending);
                break;

            case Ascending:
                setSortOrder(column, SortOrder.Descending);
                break;

            case Descending:
                setSortOrder(column, SortOrder.Natural);
                break;

            default:
                break;
        }
    }

    /**
     * Sorts the table based on the selected column, ensuring every other column returns to its natural order.
     *
     * @param  column  the column upon which to sort, or {@code null} to sort by natural order.
     */
    final void sortTasks(final TableColumn column) {

        if (column != null) {

            // The order is read before the reset below, which keeps only this column's entry.
            final SortOrder sortOrder = getSortOrder(column);

            // Every other known column goes back to Natural, so only one column holds a direction
            // at a time.
            sortOrders.replaceAll((c, o) -> c == column ? o : SortOrder.Natural);

            // Even in Natural state the column stays marked as the sort column, with the direction
            // its SortOrder maps to.
            tasks.sort(sortComparators.get(column).get(sortOrder));

            // Update table indicator

            taskTable.setSortColumn(column);
            taskTable.setSortDirection(sortOrder.getSwtSortDirectionCorrected());

        } else {
            // With a null column, the natural order is used and the header indicator is left as it
            // was.
            tasks.sort(naturalOrder);
        }

        // Update table viewer

        taskViewer.refresh();
        taskTable.redraw();

        // Sort changes are part of the saved view state, so listeners are told after each one.
        notifyStateChanged();
    }

    /**
     * Runs the provided wrapped function and performs an automatic refresh afterwards.  This method assumes that the provided function
     * will not run infinitely, as it relies on a flag to suppress task refresh events.
     *
     * @param  wrapped  the function to perform.
     */
    private void runWithoutRefresh(final Runnable wrapped) {

        updating = true;

        wrapped.run();

        // The flag is cleared before refreshing, otherwise refreshTasks would return at once.
        updating = false;

        refreshTasks();
    }

    /**
     * Refreshes all tasks and updates all related UI components.
     */
    public void refreshTasks() {

        if (updating) {
            return;
        }

        // Clearing first drops entries for tasks that no longer exist.
        taskStates.clear();

        // Refresh all tasks

        tasks = TaskManager.getInstance().getAllTasks();

        for (final Task task : tasks) {
            taskStates.put(task.hashCode(), task.areConnectionsValid());
        }

        // Update table viewer

        taskViewer.setInput(tasks);

        // Re-applies the current sort column and its stored order to the freshly loaded list.
        resortByColumn();

        updateActionStates();

        // Matches are recounted because the set of task names may have changed.
        searchBar.refreshMatches();
    }

    /**
     * Renames a {@link Task}.
     *
     * @param  task     the {@link Task} to rename.
     * @param  newName  the task's new name.
     */
    void renameTask(final Task task, final String newName) {

        // A null task or name, or an unchanged name, is ignored. The comparison is case-sensitive,
        // so a case-only change still renames.
        if (task == null || newName == null || task.getName().equals(newName)) {
            return;
        }

        try {

            TaskManager.getInstance().renameTask(task, newName);

            // The new name can move the row under the name sort.
            resortByColumn();

        } catch (final IOException e) {

            // Show an error dialog box

            UiThread.execute(() -> {
                // The error dialog is shown through UiThread.
                Dialogs.showError(getShell(), "Failed to rename task", e.getMessage());
            });
        }
    }

    /**
     * Refreshes task statuses.
     */
    private void refreshTaskStates() {

        // Refresh task states

        taskStates.clear();

        for (final Task task : tasks) {
            taskStates.put(task.hashCode(), task.areConnectionsValid());
        }

        // Refresh the table to update task status icons

        taskViewer.refresh();
    }

    @Override
    public void configureFind(final boolean enableResultsNavigation, final boolean enableFindAndReplace) {

        searchBar.configure(enableResultsNavigation, enableFindAndReplace);

        searchBar.openFind();
    }

    @Override
    public int find(final String contentToMatch, final boolean includeTaskNames, final boolean caseSensitiveSearches) {

        final List tasksToSelect = new ArrayList<>();

        // When caseSensitiveSearches is false, both the search text and the names are lowercased,
        // so case is ignored. When it is true, matching is exact.
        final String findMe = caseSensitiveSearches ? contentToMatch : contentToMatch.toLowerCase();

        for (final Task task : tasks) {

            final String taskName = caseSensitiveSearches ? task.getName() : task.getName().toLowerCase();

            if (taskName.contains(findMe)) {
                tasksToSelect.add(task);
            }
        }

        taskViewer.setSelection(new StructuredSelection(tasksToSelect));

        updateActionStates();

        return tasksToSelect.size();
    }

    @Override
    public void refreshFindResults() {

        searchBar.refreshMatches();
    }

    @Override
    public boolean moveToMatch(final int direction) {
        return true;
    }

    @Override
    public void clearFindSelection() {

        taskViewer.setSelection(StructuredSelection.EMPTY);
    }

    @Override
    public boolean highlightMatches() {

        return false;
    }

    @Override
    public void clearMatches() {
    }

    @Override
    public void validateMatches() {
    }

    @Override
    public boolean isFindEnabled() {

        return searchBar.isFindEnabled();
    }

    @Override
    public String getFindScope() {

        return "";
    }

    @Override
    public void fillOptionsMenu(final Menu parentMenu) {

        searchBar.fillOptionsMenu(parentMenu);
    }


    @Override
    public int getItemCount() {

        // tasks is loaded during construction, so this never sees null once the tab is built.
        return tasks.size();
    }

    @Override
    public void resolveMatches(final boolean validateNotRemove) {
        taskViewer.refresh();
    }

    @Override
    public boolean isReplaceEnabled() {

        return searchBar.isReplaceEnabled();
    }

    /**
     * Gets the prefix used to identify view states that are subordinate to this tab.
     *
     * @return a {@code String}.
     */
    public static String getSubordinateStateKey() {
        return "localTasksTab";
    }

    /**
     * Stores the base state plus the sort column's "uniqueKey" and its order name, which the
     * ViewState constructor reads back. Nothing about sorting is saved when no sort column is set.
     */
    public ViewState getState() {

        final ViewState viewState = new ViewState();

        saveState(viewState);

        final TableColumn col = taskTable.getSortColumn();

        if (col != null) {

            viewState.put("sortColumn", col.getData("uniqueKey"));

            viewState.put("sortDirection", getSortOrder(col).getName());
        }

        return viewState;
    }

    @Override
    public State getViewState() {

        return getState();
    }
}

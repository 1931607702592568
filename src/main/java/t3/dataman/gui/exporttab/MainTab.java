/*
 * Builds the export tab: a settings area with the MongoDB source connection, a server-or-directory
 * target stack and an SQL format combo; a toolbar with Run and the unit actions; and a checkbox
 * table of export units. Widgets write their choices into controller.exportSettings and store
 * themselves on the controller, which other classes in this package read. The tab subscribes to
 * settings changes at the end of construction, and handleEvent refreshes the target panel, format
 * combo, drop modes or unit rows. Steps run in order because later ones use controller fields set
 * by earlier ones. Disposal unsubscribes and saves the settings.
 */
package t3.dataman.gui.exporttab;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.val;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.sqlnosql.SqlFormat;
import t3.utils.app.AppSettings;
import t3.utils.commands.CommandBinder;
import t3.utils.commands.CommandId;
import t3.utils.commands.CommandMap;
import t3.utils.export.target.ServerTargetSelector;
import t3.utils.export.ui.ConnectionSelector;
import t3.utils.gui.EditorActivationStrategy;
import t3.utils.gui.PathSelector;
import t3.utils.gui.images.ImageKey;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.sqlexport.ExportSettingsProperty;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.state.TabState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.tabs.TabPanel;

public final class MainTab extends TabPanel {

  final Combo targetKindCombo;                     // Will this export to a server, or to a directory?

  private final StackLayout targetStack;           // Stack for target selection.
  private final Composite targetStackPanel;         // Panel to host the stack.
  private final Composite serverTargetPanel;       // Panel to select the server target.
  private final Composite directoryTargetPanel;    // Panel to select the directory target.

  private final PathSelector directoryTargetWidget; // The widget used to select the target directory, when type is Directory.
  final Combo formatCombo;                       // Combo selecting the target SQL format.
  final List<SqlFormat> migrationFormats; // List of all the SQL formats we deem suitable for migration tools - used for selecting the format.

  /**
   * The editing support of this column is swapped by refreshTargetEditing between database,
   * directory and no editing.
   */
  private final TableViewerColumn targetColumn;
  /**
   * Kept so applyDropModes can refresh the viewer after resetting drop modes.
   */
  private final TableViewerColumn dropModeColumn;

  List pendingUnits;

  private final static String tabName = "MainTab";

  /**
   * The constructor stores the panels, selectors and viewer it creates in this controller's
   * fields.
   */
  final ExportController controller;

  /**
   * Creates the widgets of the tab.
   */
  public MainTab(
      final ExportController controller,
      final Composite parent,
      final int style
  ) {
    super(parent, style);
    this.controller = controller;

    setLayout(
        GridLayoutBuilder.fillDefaults()
            .create()
    );

    val topPanel = new Composite(this, SWT.NONE);
    topPanel.setLayoutData(
        GridDataBuilder.fillDefaults()
            .grab(true, false)
            .create()
    );
    topPanel.setLayout(
        GridLayoutBuilder.fillDefaults()
            .extendedMargins(0, 0, 5, 0)
            .create()
    );

    // Settings group;
    {

      // The settings panel has two columns. The Mongo panel spans both, and the target label sits
      // beside the target panel.
      controller.settingsPanel = new Composite(topPanel, SWT.NONE);
      controller.settingsPanel.setLayoutData(
          GridDataBuilder.fillDefaults()
              .grab(true, true)
              .create()
      );
      controller.settingsPanel.setLayout(
          GridLayoutBuilder.swtDefaults()
              .numColumns(2)
              .horizontalSpacing(0)
              .create()
      );

      // The group with the MongoDB source connection widget; its selection is stored in the export settings;
      {

        val mongoPanel = new Composite(controller.settingsPanel, SWT.NONE);
        mongoPanel.setLayout(
            GridLayoutBuilder.fillDefaults()
                .spacing(0, 3)
                .extendedMargins(0, 0, 3, 3)
                .numColumns(2)
                .create()
        );
        mongoPanel.setLayoutData(
            GridDataBuilder.fillDefaults()
                .grab(true, true)
                .span(2, 1)
                .align(SWT.FILL, SWT.FILL)
                .create()
        );

        controller.mongoConnectionWidget = ConnectionSelector.create(mongoPanel, "MongoDB source connection: ", true);
        controller.mongoConnectionWidget.addConnectionListener(
            connection -> {
              if (connection == null) {
                controller.exportSettings
                    .setConnectionId(null);
              } else {
                controller.exportSettings
                    .setConnectionId(connection.getId());
              }
              controller.setConnection(connection);
              controller.updateControls();
            }
        );

        // A stored connection is reselected only when the controller has a source and the settings
        // hold an id.
        if (controller.getSource() != null) {
          if (controller.exportSettings.getConnectionId() != null) {
            controller.mongoConnectionWidget
                .selectConnection(controller.exportSettings.getConnectionId());
          }
        }
      }

      // Target label;

      {
        val targetLabelPanel = new Composite(controller.settingsPanel, SWT.NONE);
        targetLabelPanel.setLayout(
            GridLayoutBuilder.swtDefaults()
                .extendedMargins(0, 3, 0, 0)
                .margins(0, 0)
                .create()
        );
        targetLabelPanel.setLayoutData(
            GridDataBuilder.swtDefaults()
                .align(
                    SWT.FILL,
                    SWT.FILL
                )
                .grab(false, false)
                .create()
        );

        val targetLabel = new Label(targetLabelPanel, SWT.NONE);
        targetLabel.setText("SQL target connection/directory: ");
        targetLabel.setLayoutData(
            GridDataBuilder.swtDefaults()
                .grab(false, true)
                .align(
                    SWT.LEFT,
                    SWT.CENTER
                )
                .create()
        );
      }

      // Target options panel; To select the "Server" or "Directory" route for the SQL target, we make a drop-down

      {
        Composite targetPanel = new Composite(controller.settingsPanel, SWT.NONE);
        targetPanel.setLayout(
            GridLayoutBuilder.swtDefaults()
                .numColumns(3)
                .margins(0, 0)
                .create()
        );
        targetPanel.setLayoutData(
            GridDataBuilder.swtDefaults()
                .align(
                    SWT.FILL,
                    SWT.FILL
                )
                .grab(true, false)
                .create()
        );

        // Drop-down;

        targetKindCombo = new Combo(targetPanel, SWT.READ_ONLY);
        // Index 0 is Server and 1 is Directory; refreshTargetPanel selects by these indexes, so
        // any change to this order must be made there too.
        targetKindCombo.setItems(
            new String[] { "Server", "Directory" }
        );

        // Stack;

        targetStackPanel = new Composite(targetPanel, SWT.NONE);
        // Both target panels are children of this stack panel; only the stack's topControl is
        // visible.
        targetStack = new StackLayout();
        targetStackPanel.setLayout(targetStack);

        // The width hint of 64 with a default height lets the stack shrink, and grabbing lets it
        // take the spare width of the row.
        targetStackPanel.setLayoutData(
            GridDataBuilder.swtDefaults()
                .align(
                    SWT.FILL,
                    SWT.CENTER
                )
                .hint(new Point(64, -1))
                .grab(true, true)
                .create()
        );

        // Server target;

        {

          serverTargetPanel = new Composite(targetStackPanel, SWT.NONE);

          serverTargetPanel.setLayout(
              GridLayoutBuilder.swtDefaults()
                  .margins(0, 0)
                  .create()
          );

          // The listener reacts when the server target is reset or selected, then chooses the
          // target column's editor again.
          controller.serverTargetWidget = new ServerTargetSelector(
              serverTargetPanel, new TargetChangeListener(this, controller), false);

          controller.serverTargetWidget.initialize();
        }

        // Directory target;
        // A path selector with a directory dialog.

        {
          Shell shell = getShell();

          // Opens the directory dialog at the saved target directory and returns the chosen path,
          // or null if the dialog is cancelled.
          Supplier<String> selectDirectoryHandler = () -> {
            DirectoryDialog dialog = new DirectoryDialog(shell, SWT.SAVE);
            dialog.setText("Select Target Directory for Exported SQL Files");
            dialog.setFilterPath(StringUtils.trimToEmpty(controller.exportSettings.getTargetDirectory()));
            return dialog.open();
          };

          directoryTargetPanel = new Composite(targetStackPanel, SWT.NONE);
          directoryTargetPanel.setLayout(
              GridLayoutBuilder.swtDefaults()
                  .margins(0, 0)
                  .create()
          );

          // Picking a path stores it as the target directory, chooses the target column's editor
          // again (an existing directory enables directory editing), and updates the controller's
          // controls.
          directoryTargetWidget =

              PathSelector.builder(
                  directoryTargetPanel,
                  (directory) -> {
                    controller.exportSettings.setTargetDirectory(directory);
                    refreshTargetEditing();
                    controller.updateControls();
                  },
                  selectDirectoryHandler
              ).build();

          directoryTargetWidget.setLayoutData(
              GridDataBuilder.fillDefaults()
                  .grab(true, true)
                  .create()
          );
        }

        // Added only after both stacked panels exist, so switching the target kind always has a
        // panel to show.
        targetKindCombo.addSelectionListener(
            new TargetKindSelectionListener(this, controller)
        );

        Composite formatPanel = new Composite(targetPanel, SWT.NONE);

        formatPanel.setLayout(
            GridLayoutBuilder.swtDefaults()
                .numColumns(2)
                .margins(0, 0)
                .spacing(5, 0)
                .create()
        );

        formatPanel.setLayoutData(
            GridDataBuilder.swtDefaults()
                .align(
                    SWT.FILL,
                    SWT.CENTER
                )
                .grab(false, true)
                .create()
        );

        Label formatLabel = new Label(formatPanel, SWT.NONE);
        formatLabel.setText("Type: ");

        migrationFormats = SqlFormat.availableMigrationExportFormats();

        // The SQL format combo-box;

        formatCombo = new Combo(formatPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
        formatCombo.setLayoutData(
            GridDataBuilder.fillDefaults()
              .grab(true, true)
              .create()
        );

        // Items follow the list order, so a combo index equals the index in migrationFormats;
        // refreshFormatCombo relies on this.
        formatCombo.setItems(
            migrationFormats.stream()
                .map(
                    SqlFormat::getDisplayName
                ).toArray(
                    String[]::new
                )
        );

        formatCombo.addSelectionListener(
            new FormatSelectionListener(this, controller)
        );
      }
    }

    // Declared outside the toolbar block because the viewer's selection listener further down
    // enables and disables them.
    final ToolItem mappingsItem;
    final ToolItem removeItem;

    // Toolbar with the actions available; The toolbar is put over the actual unit table;

    {

      val toolbarPanel = new Composite(this, SWT.NONE);
      toolbarPanel.setLayoutData(
          GridDataBuilder.fillDefaults()
              .grab(true, false)
              .create()
      );
      toolbarPanel.setLayout(
          GridLayoutBuilder.fillDefaults()
              .numColumns(2)
              .spacing(0, 0)
              .create()
      );

      ToolBar toolBar = (ToolBar)WidgetFactory.TOOL_BAR.create(toolbarPanel);
      toolBar.setLayoutData(GridDataBuilder.fillDefaults().create());

      // The Run button, right of the toolbar, exports every included unit.
      Button runButton = new Button(toolbarPanel, SWT.PUSH);
      runButton.setText("Run");
      // Aligned to the end with horizontal grab, the Run button sits at the right edge of the
      // toolbar row.
      runButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
      runButton.addSelectionListener(new SelectionToggleListener(controller.runner));

      // The Add Export Unit button;
      // Enabled only while the selected MongoDB connection is connected.

      final ToolItem addItem;

      {
        addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setImage(ImageRegistry.get(ImageKey.Add));
        addItem.setText("Add export units");
        addItem.setToolTipText("Add export units");
        addItem.addSelectionListener(new AddUnitsSelectionListener(this, controller));

        var connection = controller.getConnection();
        // Starts enabled only when a connection exists and is connected. The listener below keeps
        // the state in step with later connection changes.
        addItem.setEnabled(
            (connection != null)
                && (connection.isConnected())
        );
        controller.mongoConnectionWidget.addConnectionListener(
            (newConnection) -> {
              // The connection listener can fire after the tool item is disposed; disposed items
              // are skipped.
              if (!addItem.isDisposed()) {
                addItem.setEnabled(
                    (newConnection != null)
                        && (newConnection.isConnected())
                );
              }
            }
        );
      }

      // The Mappings button;
      // Nothing is selected at startup, so this is initially disabled;

      {
        mappingsItem = new ToolItem(toolBar, SWT.PUSH);
        mappingsItem.setImage(ImageRegistry.get(ImageKey.Edit));
        mappingsItem.setText("Mappings");
        mappingsItem.setToolTipText("Edit relationship mappings");
        mappingsItem.addSelectionListener(new EditMappingsSelectionListener(this, controller));
        mappingsItem.setEnabled(false);
      }

      // The SQL Types button;

      final ToolItem fieldTypesItem;
      {
        fieldTypesItem = new ToolItem(toolBar, SWT.PUSH);
        fieldTypesItem.setImage(ImageRegistry.get(ImageKey.EditFieldType));
        fieldTypesItem.setText("Edit SQL types");
        fieldTypesItem.setToolTipText("Edit SQL types");
        fieldTypesItem.addSelectionListener(new EditSqlTypesSelectionListener(this, controller));
        fieldTypesItem.setEnabled(true);
      }

      // The Remove button, to remove the selected units;
      {
        removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setImage(ImageRegistry.get(ImageKey.Delete));
        removeItem.setText("Remove");
        removeItem.setToolTipText("Remove export unit(s)");
        removeItem.addSelectionListener(new RemoveUnitsSelectionListener(this, controller));
        // Like Mappings, Remove is toggled by the viewer's selection listener.
        removeItem.setEnabled(false);
      }
    }

    // The table of the export units;

    {
      val unitPanel = new Composite(this, SWT.NONE);
      unitPanel.setLayoutData(
          GridDataBuilder.fillDefaults()
              .grab(true, true)
              .create()
      );
      Table unitTable = (Table)WidgetFactory.CHECK_TABLE.create(unitPanel);

      // Unit table viewer;

      controller.unitViewer = new CheckboxTableViewer(unitTable);

      // The checkbox of each row is drawn by the provider, while a user's tick is written back by
      // the listener below.
      controller.unitViewer.setCheckStateProvider(
          new CheckStateProvider(this, controller)
      );

      // Ticking or unticking a row sets the unit's included flag, then the rows and controller
      // state refresh, matching the context menu's Include and Exclude actions.
      controller.unitViewer.addCheckStateListener(
          event -> {
            ExportUnit unit = (ExportUnit)event.getElement();
            unit.setIncluded(event.getChecked());
            controller.unitViewer.refresh();
            controller.refreshState();
          }
      );

      // Column 1: Source database;

      val sourceDatabaseColumn = new TableColumn(unitTable, SWT.NONE);
      // Columns are created in display order, and each gets its own label provider reading from
      // the ExportUnit element.
      sourceDatabaseColumn.setText("Source database");
      val sourceDatabaseView = new TableViewerColumn(controller.unitViewer, sourceDatabaseColumn);
      sourceDatabaseView.setLabelProvider(
          new SourceDatabaseLabelProvider(this, controller)
      );

      // Column 2: Source collection;

      val sourceCollectionColumn = new TableColumn(unitTable, SWT.NONE);
      sourceCollectionColumn.setText("Source collection/view");
      val sourceCollectionView = new TableViewerColumn(controller.unitViewer, sourceCollectionColumn);
      sourceCollectionView.setLabelProvider(
          new SourceCollectionLabelProvider(this, controller)
      );

      // Column 3: Target database/file;

      val targetColumnHeader = new TableColumn(unitTable, SWT.NONE);
      targetColumnHeader.setText("Target file/database");
      targetColumn = new TableViewerColumn(controller.unitViewer, targetColumnHeader);
      targetColumn.setLabelProvider(
          new TargetLabelProvider(this, controller)
      );

      // Chooses the target column's first editor. This must run only after targetColumn is
      // assigned, because the method sets its editing support.
      refreshTargetEditing();

      // Column 4: Mapping;

      val mappingColumn = new TableColumn(unitTable, SWT.NONE);
      mappingColumn.setText("Mapping");
      val mappingView = new TableViewerColumn(controller.unitViewer, mappingColumn);
      mappingView.setLabelProvider(
          new MappingLabelProvider(this, controller)
      );

      // Column 5: Drop mode;

      val dropModeColumnHeader = new TableColumn(unitTable, SWT.NONE);
      dropModeColumnHeader.setText("Drop Table Mode");
      dropModeColumn = new TableViewerColumn(controller.unitViewer, dropModeColumnHeader);
      dropModeColumn.setLabelProvider(
          new DropModeLabelProvider(this, controller)
      );

      {
        // Equal weights share the table width evenly among the five columns; a 500-pixel table
        // gives each column about 100 pixels.
        TableColumnLayout tableLayout = new TableColumnLayout();
        tableLayout.setColumnData(sourceDatabaseColumn, new ColumnWeightData(1));
        tableLayout.setColumnData(sourceCollectionColumn, new ColumnWeightData(1));
        tableLayout.setColumnData(targetColumnHeader, new ColumnWeightData(1));
        tableLayout.setColumnData(mappingColumn, new ColumnWeightData(1));
        tableLayout.setColumnData(dropModeColumnHeader, new ColumnWeightData(1));
        unitPanel.setLayout(tableLayout);
      }

      // Column editing support;
      {

        // The target column gets no editing support here, since refreshTargetEditing already set
        // and later replaces it.
        sourceDatabaseView.setEditingSupport(
            new SourceDatabaseEditingSupport(this, controller.unitViewer, controller)
        );

        sourceCollectionView.setEditingSupport(
            new SourceCollectionEditingSupport(this, controller.unitViewer, controller)
        );

        mappingView.setEditingSupport(
            new MappingEditingSupport(this, controller.unitViewer, controller)
        );

        dropModeColumn.setEditingSupport(
            new DropModeEditingSupport(this, controller.unitViewer, controller)
        );
      }

      // Cell editors open through the given activation strategy and the keyboard, and tabbing
      // moves between rows vertically.
      TableViewerEditor.create(
          controller.unitViewer,
          new EditorActivationStrategy(controller.unitViewer),
          ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION
      );

      controller.unitViewer.getTable().setHeaderVisible(true);
      controller.unitViewer.getTable().setLinesVisible(false);
      // The input must be a List; the content provider shows its elements as rows.
      controller.unitViewer.setContentProvider((IStructuredContentProvider)(element) -> ((List<?>)element).toArray());
      controller.unitViewer.setInput(controller.exportSettings.getUnits());

      // Context menu;

      {
        // The menu starts empty; ExportMenuListener rebuilds its items each time it is shown.
        Menu unitMenu = new Menu(unitTable);
        unitTable.setMenu(unitMenu);

        unitMenu.addMenuListener(
            new ExportMenuListener(this, controller, unitMenu)
        );
      }

      // Mappings and Remove are enabled exactly when at least one unit is selected.
      controller.unitViewer.addSelectionChangedListener(
          (event) -> {
            mappingsItem.setEnabled(!controller.getSelectedUnits().isEmpty());
            removeItem.setEnabled(!controller.getSelectedUnits().isEmpty());
          }
      );

      // Key bindings

      CommandMap actions = new CommandMap();

      // The remove command removes the selected units, and select-all selects every table row;
      // both are installed on the unit table.
      actions.bind(CommandId.GENERAL_REMOVE_ITEM)
             .to(
                 () -> controller.removeUnits()
             );

      actions.bind(CommandId.GENERAL_SELECT_ALL)
             .to(
                 unitTable::selectAll
             );

      CommandBinder.install(
          controller.unitViewer.getTable(),
          actions
      );
    }

    setupDragAndDrop();

    // With all widgets built, this brings the target kind, stack, unit labels and format combo in
    // line with the loaded settings.
    refreshTargetPanel();

    // Controller defaults are applied only when the application is not restoring saved state.
    if (!AppSettings.getInstance().isRestoring()) {
      controller.initializeDefaults();
    }

    // At the very end, we subscribe to the settings change events, and call the handleEvent() method.;
    // handleEvent touches the combos, the stack and the viewer built above. A change arriving
    // before they exist would find those fields still null.
    Consumer<ExportSettingsProperty> settingsCallback = this::handleEvent;

    // The same Consumer instance is kept so the dispose listener removes exactly this
    // subscription.
    controller.exportSettings.addChangeListener(settingsCallback);

    // When the tab is closed, we unlink the above - and also save the settings once more!
    addDisposeListener(
        event -> {
          // Unsubscribing first keeps later settings changes from reaching handleEvent on disposed
          // widgets.
          controller.exportSettings.removeChangeListener(settingsCallback);
          // The save runs on a separate thread, so disposal does not wait for it.
          new Thread(
              () -> controller.saveSettings(false)
          ).start();
        }
    );
  }

  /**
   * Handles change events of the export settings:
   * <p/>
   * - ExportToServer: refreshes the target panel (server or directory).
   * - TargetSqlFormat: refreshes the format combo and resets drop modes the new format does not support.
   * - Pylo: resets all unit rows.
   * <p/>
   * Afterwards the controller state is refreshed.
   */
  @SuppressWarnings("unused")
  private void handleEvent(
      final ExportSettingsProperty change
  ) {

    if (ExportSettingsProperty.ExportToServer.equals(change)) {
      refreshTargetPanel();
    } else if (ExportSettingsProperty.TargetSqlFormat.equals(change)) {
      refreshFormatCombo();
      applyDropModes();
    } else if (ExportSettingsProperty.Pylo.equals(change)) {
      resetAllUnits();
    }
    // The controller state is refreshed after every change, including changes that match none of
    // the three branches.
    controller.refreshState();
  }

  // Refreshes the export line editing between the database and file-based exports.

  public void refreshTargetEditing() {
    // Example: with server export and a server database chosen, database editing applies. With
    // directory export and a path that is an existing directory, directory editing applies. A null
    // path, or one that is not a directory, falls through to no editing.
    String s = controller.exportSettings.getTargetDirectory();

    File f = new File(StringUtils.trimToEmpty(s));

    if (
        (controller.exportSettings.isExportToServer()) &&
            (controller.serverDatabase != null)
    ) {
      targetColumn.setEditingSupport(
          new DatabaseTargetEditingSupport(this, controller.unitViewer)
      );
    } else if (
        (!controller.exportSettings.isExportToServer()) &&
            (f.isDirectory())
    ) {
      targetColumn.setEditingSupport(
          new DirectoryTargetEditingSupport(this, controller.unitViewer)
      );
    } else {
      targetColumn.setEditingSupport(
          new NoTargetEditingSupport(this, controller.unitViewer)
      );
    }
  }

  /**
   * Syncs the target kind combo, the visible stacked panel and the directory path with the
   * settings, then redraws unit labels and the format combo.
   */
  private void refreshTargetPanel() {
    String s = StringUtils.trimToEmpty(controller.exportSettings.getTargetDirectory());

    directoryTargetWidget.setPath(s);

    if (controller.exportSettings.isExportToServer()) {
      targetKindCombo.select(0);

      targetStack.topControl = serverTargetPanel;
    } else {
      targetKindCombo.select(1);

      targetStack.topControl = directoryTargetPanel;
    }

    // A StackLayout shows a new topControl only after a layout pass.
    targetStackPanel.layout(true, true);

    // Labels are updated because the target column shows databases for server export and files for
    // directory export.
    controller.unitViewer.refresh(true, false);

    refreshFormatCombo();
  }

  private void refreshFormatCombo() {
    // Exporting to a server disables the format combo; only directory export lets the user pick a
    // format.
    formatCombo.setEnabled(!controller.exportSettings.isExportToServer());

    int index = migrationFormats.indexOf(
        controller.exportSettings.getTargetFormat()
    );

    // If the format is not in the list, indexOf yields -1, which SWT's Combo.select ignores.
    formatCombo.select(index);
  }

  /**
   * Resets to NO_DROP every unit whose drop mode the new target format no longer allows, using the
   * same rules as DropModeEditingSupport.getAllowedModes. Example: switching to a format with
   * implicit cascade drops DROP from the allowed set. A unit on DROP then becomes NO_DROP, while
   * one on DROP_CASCADE keeps it.
   */
  private void applyDropModes() {
    List<ExportUnit> units = controller.exportSettings.getUnits();

    for (ExportUnit unit : units) {
      DropTableMode currentDropMode = unit.getMapping().getDropTableMode();

      SqlFormat sqlFormat = controller.exportSettings.getTargetFormat();

      Set<DropTableMode> availableDropModes = new HashSet<>();

      // No drop entry should always be there;
      availableDropModes.add(DropTableMode.NO_DROP);

      // Plain drop is only present when the CASCADE drop is not an implicit thing!

      boolean cascadeImplicitlySupported = sqlFormat.isCascadeDropTableImplicitlySupported();

      boolean isPlainDropMandatory = !cascadeImplicitlySupported;

      // CASCADE drop - either a DROP ... CASCADE (explicitly or implicitly) is supported;

      boolean cascadeExplicitlySupported = sqlFormat.isCascadeDropTableExplicitlySupported();

      boolean cascadeSupported = cascadeImplicitlySupported || cascadeExplicitlySupported;

      if (cascadeSupported) {
        availableDropModes.add(DropTableMode.DROP_CASCADE);
      }

      if (isPlainDropMandatory) {
        availableDropModes.add(DropTableMode.DROP);
      }

      // Each unit is checked against the allowed set, and only units outside it change.
      boolean unsupportedDropModeApplied = !availableDropModes.contains(currentDropMode);

      if (unsupportedDropModeApplied) {
        unit.getMapping().setDropTableMode(DropTableMode.NO_DROP);
      }
    }

    // Redraws the rows so the Drop Table Mode column shows any reset values.
    dropModeColumn.getViewer().refresh();
  }

  private void resetAllUnits() {
    // Every row in the controller's unitRows is reset, whether or not it is selected.
    for (ExportUnitRow row : controller.unitRows.values()) {
      row.reset(true);
    }
  }

  @SuppressWarnings("OverlyLongLambda")
  private void setupDragAndDrop() {
    // Rows are dragged and dropped as text, and only move operations are accepted, both for the
    // source and for the target.
    Transfer[] transfers = { TextTransfer.getInstance() };

    controller.unitViewer.addDragSupport(
        org.eclipse.swt.dnd.DND.DROP_MOVE,
        transfers,
        new TableDragSourceListener(this)
    );

    controller.unitViewer.addDropSupport(
        org.eclipse.swt.dnd.DND.DROP_MOVE,
        transfers,
        new TableDropTargetListener(this, controller.unitViewer)
    );
  }

  /**
   * Creates the state object of this tab.
   */
  @Override
  public final TabState createTabState() {
    // The tab's state object is built from this tab.
    return new ExportTabState(this);
  }
}

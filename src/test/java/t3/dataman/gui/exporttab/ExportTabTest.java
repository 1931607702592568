/*
 * Tests the MongoDB-to-SQL export tab. A static block seeds shop.orders and shop.people in the
 * in-process MongoDB. Helpers build a MainTab as the main window would, add both collections
 * through the unit picker and run an export into a temporary directory in a chosen format. The
 * tests check the SQL text written, the rows loaded into H2, what is saved to settings.xml, which
 * drop modes each format offers, and how a missing licence, an unreachable source and a missing
 * source are handled. Tabs opened by earlier tests stay in the main window's tab folder.
 */
package t3.dataman.gui.exporttab;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import app.tasks.ui.TaskChoice;
import t3.TestEnv;
import t3.dataman.gui.MainWindow;
import t3.utils.Feature;
import t3.utils.XStreamUtils;
import t3.utils.app.AppSettings;
import t3.utils.connman.ConnectionManager;
import t3.utils.gui.FeatureMessages;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.DropTableMode;

class ExportTabTest {

  static {
    // init must run first, since ConnectionManager resolves MONGO_ID through the connections file
    // it writes.
    TestEnv.init();
    var db = ConnectionManager.getInstance().getConnection(TestEnv.MONGO_ID).getClient().getDatabase("shop");
    // Order 1 has a tags array, which the export turns into a child table, and order 2's item
    // holds an apostrophe, which tests quoting in the generated SQL.
    db.getCollection("orders").insertMany(List.of(
        Document.parse("{_id: 1, item: 'pen', qty: 2, tags: ['a', 'b']}"),
        Document.parse("{_id: 2, item: \"ink's\", qty: 5}")));
    // A string _id and a boolean field check how those types are written as SQL values.
    db.getCollection("people").insertOne(Document.parse("{_id: 'ann', vip: true}"));
  }

  static CTabFolder tabFolder() {
    // TestEnv.find returns the first CTabFolder in a depth-first walk of the main shell.
    return TestEnv.find(MainWindow.getInstance().getShell(), CTabFolder.class, f -> true);
  }

  /** A tab as the main window opens one behind the licence check, for New Task -> SQL migration. */
  static MainTab openTab(UUID source) {
    ExportController controller = new ExportController();
    CTabItem item = new CTabItem(tabFolder(), SWT.CLOSE);
    MainTab tab = new MainTab(controller, tabFolder(), SWT.NONE);
    item.setControl(tab);
    controller.refreshState();
    tab.controller.mongoConnectionWidget.selectConnection(source);
    return tab;
  }

  /** A tab with the orders and people collections added. */
  static MainTab openWithUnits() {
    MainTab tab = openTab(TestEnv.MONGO_ID);
    // The picker answer selects both collections by their database.collection labels, so the units
    // are orders first and people second.
    TestEnv.answerDialog(s -> {
      TestEnv.find(s, org.eclipse.swt.widgets.List.class, l -> true).setSelection(new String[] { "shop.orders", "shop.people" });
      TestEnv.press(s, "OK");
    });
    toolItem(tab, "Add export units").notifyListeners(SWT.Selection, new Event());
    return tab;
  }

  /**
   * ToolItems are not Controls, so TestEnv.find can't reach them; this looks through the items of
   * the tab's first ToolBar and fails if no item has the given text.
   */
  static ToolItem toolItem(MainTab tab, String text) {
    return Arrays.stream(TestEnv.find(tab, ToolBar.class, t -> true).getItems()).filter(i -> i.getText().equals(text)).findFirst().get();
  }

  static void select(Combo combo, int index) {
    // Combo.select in SWT sends no Selection event, so the listeners are notified by hand to make
    // the tab react.
    combo.select(index);
    combo.notifyListeners(SWT.Selection, new Event());
  }

  /**
   * Types the output directory into the tab's first Text, chooses the format, arms OK for the
   * dialog that Run opens, then returns orders.sql followed by people.sql if that file was
   * written.
   */
  static String run(MainTab tab, Path dir, int format) throws Exception {
    TestEnv.type(tab, dir.toString());
    select(tab.formatCombo, format);
    TestEnv.answerDialog(s -> TestEnv.press(s, "OK"));
    TestEnv.press(tab, "Run");
    return Files.readString(dir.resolve("orders.sql")) + (Files.exists(dir.resolve("people.sql")) ? Files.readString(dir.resolve("people.sql")) : "");
  }

  @Test
  void exportsCollectionsToFilesAndToServer() throws Exception {
    MainTab tab = openWithUnits();
    select(tab.targetKindCombo, 1);
    // Format 0 quotes identifiers in double quotes and format 1, used below, in backticks.
    String sql = run(tab, Files.createTempDirectory("pg"), 0);
    // The tags array becomes its own table, keyed by the parent's _id in orders_id with one row
    // per element, as the row (1, 'b') shows.
    assertTrue(sql.contains("CREATE TABLE \"orders_tags\" (\"orders_id\" INTEGER, \"value\" TEXT)"), sql);
    // The apostrophe in ink's is doubled inside the SQL string literal.
    assertTrue(sql.contains("INSERT INTO \"orders\" (\"_id\", \"item\", \"qty\") VALUES (2, 'ink''s', 5)"), sql);
    assertTrue(sql.contains("INSERT INTO \"orders_tags\" (\"orders_id\", \"value\") VALUES (1, 'b')"), sql);
    assertTrue(sql.contains("INSERT INTO \"people\" (\"_id\", \"vip\") VALUES ('ann', true)"), sql);
    sql = run(tab, Files.createTempDirectory("my"), 1);
    assertTrue(sql.contains("INSERT INTO `orders` (`_id`, `item`, `qty`) VALUES (1, 'pen', 2)"), sql);

    select(tab.targetKindCombo, 0);
    Combo servers = TestEnv.find(tab, Combo.class, c -> Arrays.asList(c.getItems()).contains("Test H2"));
    select(servers, servers.indexOf("Test H2"));
    TestEnv.answerDialog(s -> TestEnv.press(s, "OK"));
    TestEnv.press(tab, "Run");
    // DB_CLOSE_DELAY=-1 in H2_URL keeps the in-memory database alive between connections, so the
    // tables the export created are still visible on this new connection.
    try (ResultSet rows = DriverManager.getConnection(TestEnv.H2_URL).createStatement()
        .executeQuery("SELECT (SELECT COUNT(*) FROM \"orders\"), (SELECT COUNT(*) FROM \"orders_tags\"), (SELECT \"vip\" FROM \"people\")")) {
      rows.next();
      // Expected counts: 2 orders, 2 tag rows from order 1's two tags, and vip read back as true.
      assertEquals(List.of(2, 2, true), List.of(rows.getInt(1), rows.getInt(2), rows.getBoolean(3)));
    }
  }

  @Test
  @SuppressWarnings("unchecked")
  void followsExclusionAndMappingEdits() throws Exception {
    MainTab tab = openWithUnits();
    select(tab.targetKindCombo, 1);
    List<ExportUnit> units = tab.controller.exportSettings.getUnits();
    // units.get(1) is people, in the order the picker added them.
    tab.controller.unitViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(units.get(1)));
    // The Show event is sent first, as opening the menu would, before its Exclude item is looked
    // up by its mnemonic label.
    tab.controller.unitViewer.getTable().getMenu().notifyListeners(SWT.Show, new Event());
    Arrays.stream(tab.controller.unitViewer.getTable().getMenu().getItems()).filter(i -> i.getText().equals("E&xclude from job"))
        .findFirst().get().notifyListeners(SWT.Selection, new Event());
    tab.controller.unitViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(units.get(0)));
    // The edit dialog's first Text is taken to be the table name, and the field holding INTEGER,
    // here the _id type, is changed to BIGINT.
    TestEnv.answerDialog(s -> {
      TestEnv.type(s, "purchases");
      TestEnv.find(s, Text.class, t -> t.getText().equals("INTEGER")).setText("BIGINT");
      TestEnv.press(s, "OK");
    });
    toolItem(tab, "Edit SQL types").notifyListeners(SWT.Selection, new Event());
    String sql = run(tab, Files.createTempDirectory("edit"), 0);
    assertTrue(sql.contains("CREATE TABLE \"purchases\" (\"_id\" BIGINT,"), sql);
    // The excluded people unit leaves no trace in the output.
    assertFalse(sql.contains("people"), sql);

    // settings.xml holds a list of open tabs; taking the last entry whose view is MainTab picks
    // the tab saved most recently, which is this one, since earlier tests' tabs are saved too.
    Map<?, ?> saved = ((List<Map<?, ?>>)((Map<?, ?>)XStreamUtils.createXStream().fromXML(TestEnv.init().resolve("settings.xml").toFile()))
        .get("openTabs")).stream().filter(m -> MainTab.class.getName().equals(m.get("view"))).reduce((m1, m2) -> m2).get();
    // A controller rebuilt from the saved map must keep both the renamed root table and the
    // exclusion.
    List<ExportUnit> restored = new ExportController(saved).exportSettings.getUnits();
    assertEquals(List.of("purchases", false), List.of(restored.get(0).getMapping().getRootTable().getName(), restored.get(1).isIncluded()));
  }

  @Test
  void formatDecidesDropModes() throws Exception {
    MainTab tab = openWithUnits();
    select(tab.targetKindCombo, 1);
    select(tab.formatCombo, 0);
    ExportUnit unit = tab.controller.exportSettings.getUnits().get(0);
    // Column 4 edits the drop mode; with format 0 it offers three choices, and DefaultSelection
    // commits the choice at index 2, DROP_CASCADE.
    tab.controller.unitViewer.editElement(unit, 4);
    CCombo modes = TestEnv.find(tab, CCombo.class, c -> true);
    assertEquals(3, modes.getItemCount());
    modes.select(2);
    modes.notifyListeners(SWT.DefaultSelection, new Event());
    assertEquals(DropTableMode.DROP_CASCADE, unit.getMapping().getDropTableMode());

    // Switching to format 1 resets the mode to NO_DROP and leaves only two choices, with no
    // cascade.
    select(tab.formatCombo, 1);
    assertEquals(DropTableMode.NO_DROP, unit.getMapping().getDropTableMode());
    tab.controller.unitViewer.editElement(unit, 4);
    assertArrayEquals(new String[] { "Don't drop", "Drop table" }, TestEnv.find(tab, CCombo.class, c -> true).getItems());
    tab.controller.unitViewer.cancelEditing();

    TestEnv.type(tab, Files.createTempDirectory("dir").toString());
    // Column 2's editor opens only while the typed output directory exists: it opens for the new
    // temporary directory and not for /no/such/dir.
    tab.controller.unitViewer.editElement(unit, 2);
    assertTrue(tab.controller.unitViewer.isCellEditorActive());
    tab.controller.unitViewer.cancelEditing();
    TestEnv.type(tab, "/no/such/dir");
    tab.controller.unitViewer.editElement(unit, 2);
    assertFalse(tab.controller.unitViewer.isCellEditorActive());
  }

  @Test
  void newSqlMigrationIsRefusedWithoutLicence() {
    int tabs = tabFolder().getItemCount();
    // A one-element array lets the dialog answer pass the text back out of its lambda.
    String[] shown = new String[1];
    TestEnv.answerDialog(s -> {
      shown[0] = TestEnv.find(s, Label.class, l -> l.getText().equals(FeatureMessages.get(Feature.SQL_EXPORT, "dialog"))).getText();
      TestEnv.press(s, "OK");
    });
    MainWindow.getInstance().openTaskWizard(TaskChoice.MIGRATION_TO_SQL);
    assertEquals(FeatureMessages.get(Feature.SQL_EXPORT, "dialog"), shown[0]);
    // The refusal must not open a tab.
    assertEquals(tabs, tabFolder().getItemCount());
  }

  @Test
  void unreachableSourceIsReportedAndAddsNothing() {
    // DOWN_ID points at port 1 with a 300 ms server selection timeout, so adding units fails
    // quickly.
    MainTab tab = openTab(TestEnv.DOWN_ID);
    String[] shown = new String[1];
    TestEnv.answerDialog(s -> {
      shown[0] = s.getText();
      TestEnv.press(s, "OK");
    });
    toolItem(tab, "Add export units").notifyListeners(SWT.Selection, new Event());
    // The failure is shown in a dialog titled like the tool item, and no unit is added.
    assertEquals("Add export units", shown[0]);
    assertTrue(tab.controller.exportSettings.getUnits().isEmpty());
  }

  @Test
  void addIsDisabledWithoutConnectedSource() {
    MainWindow window = MainWindow.getInstance();
    // The tab is built with restoring set and a controller made from null, so no source is
    // connected; restoring is cleared at once so later tests don't inherit it.
    AppSettings.getInstance().setRestoring(true);
    MainTab tab = new MainTab(new ExportController(null), window.getShell(), SWT.NONE);
    AppSettings.getInstance().setRestoring(false);
    assertFalse(toolItem(tab, "Add export units").getEnabled());
    // Disposed so the tab doesn't stay in the main shell.
    tab.dispose();
  }
}

/*
 * Runs the export wizard against a MongoDB database exp that is filled once: a holds three
 * documents, b holds two, and target starts empty. Each test opens the wizard without blocking,
 * presses through its pages and finishes. It then reads the files written into the temporary
 * folder that the overridden askFolder returns. The field out is replaced by every open(), so
 * lines() and bson() always read the most recent export. The final test calls DocumentExporter
 * directly instead of using the wizard.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoDatabase;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.BsonBinaryReader;
import org.bson.ByteBufNIO;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.io.BsonInput;
import org.bson.io.ByteBufferBsonInput;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.TestEnv;
import t3.dataman.gui.MainWindow;
import t3.utils.Feature;
import t3.utils.connectiontree.DatabaseName;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.sources.CollectionExportSource;
import t3.utils.export.sources.DocumentsExportSource;
import t3.utils.export.sources.FindQuerySource;
import t3.utils.export.sources.QueryResultSourceInfo;
import t3.utils.export.ui.wizard.ExportState;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.components.ExportFormat;
import t3.utils.gui.FeatureMessages;
import t3.utils.gui.wizard.WizardDialog;

class ExportWizardTest {

    private static Connection connection;
    private static MongoDatabase db;
    /**
     * Folder of the latest export, where the wizard writes and from which files are read back.
     */
    private Path out;

    @BeforeAll
    static void data() {
        // The test environment is set up before the connection is looked up; each document of a
        // gets n from 1 to 3 and a nested sub.x that contains a comma.
        TestEnv.init();
        connection = ConnectionManager.getInstance().getConnection(TestEnv.MONGO_ID);
        db = connection.getClient().getDatabase("exp");
        for (int n = 1; n <= 3; n++) {
            db.getCollection("a").insertOne(new Document("n", n).append("sub", new Document("x", "v," + n)));
        }
        db.getCollection("b").insertMany(List.of(new Document("m", 1), new Document("m", 2)));
        db.createCollection("target");
    }

    /** Opens the wizard in its dialog; the folder it asks for is a new temporary one. */
    private Shell open(final ExportState state) throws IOException {
        out = Files.createTempDirectory("export");
        // askFolder is overridden so the wizard writes into out without asking the user.
        final WizardDialog dialog = new WizardDialog(MainWindow.getInstance().getShell(), new ExportWizard(state) {
            @Override
            protected String askFolder() {
                return out.toString();
            }
        });
        // With blocking off, open() returns while the dialog is showing, so the caller can press
        // its buttons through the returned shell.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog.getShell();
    }

    /** Opens a new export of the items of database exp that are picked in the connection tree. */
    private Shell openTree(final String... names) throws IOException {
        // Picks the tree source, selects names under exp and moves on to the page with the format
        // buttons.
        final Shell shell = open(new ExportState());
        TestEnv.press(shell, "Connection tree item");
        TestEnv.press(shell, "Next >");
        select(shell, names);
        TestEnv.press(shell, "Next >");
        return shell;
    }

    private static void select(final Shell shell, final String... names) {
        // The isVisible filter keeps out trees on pages that are not showing.
        final Tree tree = TestEnv.find(shell, Tree.class, Tree::isVisible);
        // The first top-level item is expanded to reach exp, and exp is expanded to reach its
        // collections; get() throws if there is no exp.
        final TreeItem database = Arrays.stream(expand(tree, tree.getItem(0)).getItems()).filter(i -> i.getText().equals("exp")).findFirst().get();
        tree.setSelection(Arrays.stream(expand(tree, database).getItems()).filter(i -> Arrays.asList(names).contains(i.getText())).toArray(TreeItem[]::new));
        // SWT's setSelection sends no selection event, so one is fired by hand for the wizard's
        // listeners to see the chosen items.
        tree.notifyListeners(SWT.Selection, new Event());
    }

    private static TreeItem expand(final Tree tree, final TreeItem item) {
        // An Expand event naming the item is sent so that listeners reacting to expansion run
        // before its children are read.
        final Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Expand, event);
        return item;
    }

    private static Button button(final Shell shell, final String label) {
        return TestEnv.find(shell, Button.class, b -> b.getText().equals(label));
    }

    private static void finish(final Shell shell) {
        TestEnv.press(shell, "Finish");
        // A disposed shell shows that Finish closed the dialog.
        assertTrue(shell.isDisposed());
    }

    /** The lines of a file of database exp. */
    private List<String> lines(final String file) throws IOException {
        // Text exports go into a subfolder named after the database.
        return Files.readAllLines(out.resolve("exp").resolve(file));
    }

    /** The field of each document in the BSON file. */
    private List<Integer> bson(final String file, final String field) throws IOException {
        // The whole file is read as one BSON input. Documents are decoded one after another until
        // no bytes remain, and field is read from each as an Integer; for example, a.bson gives
        // [1, 2, 3].
        final BsonInput input = new ByteBufferBsonInput(new ByteBufNIO(ByteBuffer.wrap(Files.readAllBytes(out.resolve(file)))));
        final List<Integer> values = new ArrayList<>();
        while (input.hasRemaining()) {
            values.add(new DocumentCodec().decode(new BsonBinaryReader(input), DecoderContext.builder().build()).getInteger(field));
        }
        return values;
    }

    @Test
    void exportsTwoTreeCollectionsAsJsonAndMongodumpOnly() throws IOException {
        final ExportState state = new ExportState();
        // CSV is preset, yet with two collections picked the wizard must switch to JSON and
        // disable CSV, SQL and Collection.
        state.exportFormat = ExportFormat.CSV;
        Shell shell = open(state);
        TestEnv.press(shell, "Connection tree item");
        TestEnv.press(shell, "Next >");
        select(shell, "a", "b");
        TestEnv.press(shell, "Next >");
        assertEquals(ExportFormat.JSON, state.exportFormat);
        assertTrue(button(shell, "JSON").getSelection());
        for (String format : List.of("CSV", "SQL", "Collection")) {
            assertFalse(button(shell, format).isEnabled());
        }
        finish(shell);
        // Each document takes one line: a.json has three lines, and the second line of b.json
        // holds m 2.
        assertEquals(3, lines("a.json").size());
        assertEquals(2, Document.parse(lines("b.json").get(1)).getInteger("m"));

        shell = openTree("a", "b");
        // mongodump writes one BSON file per collection under exp, and the documents come back in
        // insertion order.
        TestEnv.press(shell, "mongodump");
        finish(shell);
        assertEquals(List.of(1, 2, 3), bson("exp/a.bson", "n"));
        assertEquals(List.of(1, 2), bson("exp/b.bson", "m"));
    }

    @Test
    void exportsOneCollectionAsCsvAndIntoAnother() throws IOException {
        Shell shell = openTree("a");
        final Button sql = button(shell, "SQL");
        assertFalse(sql.isEnabled());
        // With one collection SQL stays disabled, and a label ends with the SQL export feature
        // message for this wizard.
        assertNotNull(TestEnv.find(shell, Label.class, l -> l.getText().endsWith(FeatureMessages.get(Feature.SQL_EXPORT, "export-wizard"))));
        TestEnv.press(shell, "CSV");
        finish(shell);
        final List<String> csv = lines("a.csv");
        // The nested sub.x becomes a dotted column. The fourth line holds the third document,
        // whose "v,3" is quoted because it contains a comma.
        assertEquals("_id,n,sub.x", csv.get(0));
        assertTrue(csv.get(3).endsWith(",3,\"v,3\""));

        shell = openTree("a");
        // Collection adds a page whose tree picks the target, and all three documents of a end up
        // there.
        TestEnv.press(shell, "Collection");
        TestEnv.press(shell, "Next >");
        select(shell, "target");
        finish(shell);
        assertEquals(3, db.getCollection("target").countDocuments());
    }

    @Test
    void exportsFindAndAggregationResults() throws IOException {
        // Both query sources, with collection b picked, export its two documents as JSON.
        for (String query : List.of("Find query", "Aggregation query")) {
            final Shell shell = open(new ExportState());
            TestEnv.press(shell, query);
            TestEnv.press(shell, "Next >");
            select(shell, "b");
            TestEnv.press(shell, "Next >");
            TestEnv.press(shell, "JSON");
            finish(shell);
            assertEquals(2, lines("b.json").size());
        }
    }

    @Test
    void exportsTheChosenPartOfAQueryResultAndOffersItNextTime() throws IOException {
        // Offers three parts of a: the whole collection, a find for n > 1 sorted by n descending,
        // and one selected document with n 9. The third argument is null.
        final DatabaseName exp = new DatabaseName(connection, "exp");
        final QueryResultSourceInfo info = new QueryResultSourceInfo(new CollectionExportSource(exp, "a"),
                new FindQuerySource(exp, "a", "a", "{n: {$gt: 1}}", "{}", "{n: -1}", 0, 0), null,
                new DocumentsExportSource("exp", "a", List.of(new Document("n", 9))));
        final String[] parts = {"Entire Collection/View", "Current Query Result", "Selected Documents"};
        final int[] firstN = {1, 3, 9};
        // Each pass exports one part: the whole collection gives 3 lines starting at n 1, the
        // query gives 2 lines starting at 3, and the selection gives 1 line with n 9.
        for (int i = 0; i < parts.length; i++) {
            final Shell shell = open(new ExportState(info));
            TestEnv.press(shell, parts[i]);
            TestEnv.press(shell, "Next >");
            TestEnv.press(shell, "JSON");
            finish(shell);
            assertEquals(3 - i, lines("a.json").size());
            assertEquals(firstN[i], Document.parse(lines("a.json").get(0)).getInteger("n"));
        }
        // A new wizard with the same info has Current Cursor disabled and, with no part pressed,
        // Selected Documents already selected, which is the last part exported.
        final Shell shell = open(new ExportState(info));
        assertFalse(button(shell, "Current Cursor").isEnabled());
        TestEnv.press(shell, "Next >");
        assertTrue(button(shell, "Selected Documents").getSelection());
        finish(shell);
        assertEquals(List.of("{\"n\": 9}"), lines("a.json"));
    }

    @Test
    void writesSqlInsertsOfDottedFieldsWithQuotedValuesApartPerDatabase() throws IOException {
        // open() is not used here, so out is created directly.
        out = Files.createTempDirectory("export");
        DocumentExporter.export(ExportFormat.SQL, List.of(new DocumentsExportSource("exp", "t",
                List.of(new Document("a", "it's").append("b", new Document("c", 1)))),
                new DocumentsExportSource("lab", "t", List.of(new Document("a", 2)))), out);
        // b.c is flattened to a dotted column, the apostrophe is doubled, and numbers stay
        // unquoted; each database gets its own folder holding its own t.sql.
        assertEquals(List.of("INSERT INTO \"t\" (\"a\", \"b.c\") VALUES ('it''s', 1);"), lines("t.sql"));
        assertEquals(List.of("INSERT INTO \"t\" (\"a\") VALUES (2);"), Files.readAllLines(out.resolve("lab/t.sql")));
    }
}

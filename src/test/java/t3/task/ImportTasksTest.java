/*
 * Runs each kind of import task against the in-process MongoDB and the H2 database from TestEnv
 * and reads the results back from the imports database. The other tests cover validity checks,
 * rebuilding units from their maps, and the refusal of SQL sources with no supported driver. The
 * in-memory server keeps its data for the whole run, so each test writes to its own collection.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoCollection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bson.BsonBinaryWriter;
import org.bson.Document;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.TestEnv;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.units.BsonImportUnit;
import t3.utils.export.units.CollectionImportUnit;
import t3.utils.export.units.CsvImportUnit;
import t3.utils.export.units.SqlImportUnit;

class ImportTasksTest {

    private static final String DB = "imports";

    @BeforeAll
    static void init() {
        TestEnv.init();
    }

    private static Connection mongo() {
        return ConnectionManager.getInstance().getConnection(TestEnv.MONGO_ID);
    }

    private static MongoCollection<Document> collection(final String name) {
        return mongo().getClient().getDatabase(DB).getCollection(name);
    }

    private static List<Object> values(final String collection, final String field) {
        // Values come back in the order find returns them, which the assertions expect to be
        // insertion order.
        return collection(collection).find().map(d -> d.get(field)).into(new ArrayList<>());
    }

    @Test
    void csvTaskWritesOneDocumentPerRow(@TempDir final Path dir) throws IOException {
        final Path file = dir.resolve("people.csv");
        // The file uses CRLF line ends and a blank line, a quoted field with doubled quotes and
        // commas, and a quoted field holding a newline; these must give exactly two documents.
        Files.writeString(file, "name,note\r\nAda,\"says \"\"hi\"\", then, bye\"\r\n\r\nBob,\"two\nlines\"\r\n");
        new CSVImportTask("csv", new CsvImportUnit(file.toString(), mongo(), DB, "people")).execute(Instant.now());
        assertEquals(List.of("Ada", "Bob"), values("people", "name"));
        assertEquals(List.of("says \"hi\", then, bye", "two\nlines"), values("people", "note"));
    }

    @Test
    void collectionTaskCopiesTheDocuments() {
        collection("source").insertMany(List.of(new Document("a", 1), new Document("a", 2)));
        new CollectionImportTask("copy", new CollectionImportUnit(mongo(), DB, "source", mongo(), DB, "copy")).execute(Instant.now());
        assertEquals(List.of(1, 2), values("copy", "a"));
    }

    @Test
    void bsonFolderTaskRestoresEachFile(@TempDir final Path dir) throws IOException {
        // The task is bound to the test MongoDB by id, and each .bson file becomes one unit
        // written to its own dump_ collection.
        final BSONFolderImportTask task = new BSONFolderImportTask("dump", TestEnv.MONGO_ID);
        final List<BsonImportUnit> units = new ArrayList<>();
        for (String name : List.of("items", "users")) {
            final BasicOutputBuffer out = new BasicOutputBuffer();
            for (int i = 1; i <= 2; i++) {
                // Two documents are encoded back to back into one buffer, giving a file of
                // concatenated BSON documents.
                new DocumentCodec().encode(new BsonBinaryWriter(out), new Document("_id", i).append("n", name + i),
                        EncoderContext.builder().build());
            }
            final Path file = Files.createDirectories(dir.resolve("shop")).resolve(name + ".bson");
            Files.write(file, out.toByteArray());
            units.add(new BsonImportUnit(file.toString(), DB, "dump_" + name));
        }
        task.setUnits(units);
        // Valid once units are set, unlike the unit-less task in
        // bsonFolderTaskWithoutUnitsIsNotValid.
        assertTrue(task.isValid());
        task.execute(Instant.now());
        assertEquals(List.of("items1", "items2"), values("dump_items", "n"));
        assertEquals(List.of("users1", "users2"), values("dump_users", "n"));
    }

    /** Arrays become lists, and values that the MongoDB driver has no codec for, their text. */
    @Test
    void sqlTaskWritesOneDocumentPerRow() throws SQLException {
        try (java.sql.Connection sql = java.sql.DriverManager.getConnection(TestEnv.H2_URL)) {
            // H2 upper-cases unquoted names, which is why the documents below have the fields
            // NAME, BORN, TAGS and LEAVE.
            sql.createStatement().execute("CREATE TABLE staff (name VARCHAR(20), born DATE, tags VARCHAR ARRAY, leave INTERVAL DAY)");
            // The array and interval are fixed in the statement; only the name and date are bound
            // per row.
            final PreparedStatement insert = sql.prepareStatement("INSERT INTO staff VALUES (?, ?, ARRAY['a', 'b'], INTERVAL '2' DAY)");
            for (String name : List.of("Ada", "Bob")) {
                insert.setString(1, name);
                insert.setDate(2, java.sql.Date.valueOf("1990-01-02"));
                insert.executeUpdate();
            }
        }
        new SqlImportTask("sql", new SqlImportUnit(TestEnv.SQL_ID, "staff", TestEnv.MONGO_ID, DB, "staff")).execute(Instant.now());
        assertEquals(List.of("Ada", "Bob"), values("staff", "NAME"));
        final Document first = collection("staff").find().first();
        // The SQL DATE is expected to arrive as a BSON date, stored as java.util.Date.
        assertTrue(first.get("BORN") instanceof Date);
        assertEquals(List.of(List.of("a", "b"), "INTERVAL '2' DAY"), List.of(first.get("TAGS"), first.get("LEAVE")));
    }

    @Test
    void failingImportIsLoggedAndTheProgramGoesOn(@TempDir final Path dir) throws IOException {
        final Path file = Files.writeString(dir.resolve("a.csv"), "a\n1\n");
        // An empty collection name makes the import fail, and execute must not throw.
        assertDoesNotThrow(() -> new CSVImportTask("blank", new CsvImportUnit(file.toString(), mongo(), DB, "")).execute(Instant.now()));
    }

    @Test
    void taskWithAMissingConnectionIsNotRun() {
        final Task task = new CollectionImportTask("gone", new CollectionImportUnit(
                ConnectionManager.getInstance().resolve(UUID.randomUUID()), DB, "x", mongo(), DB, "gone"));
        task.execute(Instant.now());
        assertEquals(0, collection("gone").countDocuments());
        // The task reports the missing connection as a validation error instead of running.
        assertTrue(task.getValidationErrors().contains("One or more of the saved connections no longer exist."));
    }

    @Test
    void bsonFolderTaskWithoutUnitsIsNotValid() {
        assertFalse(new BSONFolderImportTask("empty", TestEnv.MONGO_ID).isValid());
    }

    @Test
    void unitsSurviveTheirMaps() {
        for (ImportUnit unit : List.of(new CsvImportUnit("a.csv", mongo(), DB, "c"),
                new CollectionImportUnit(mongo(), DB, "s", mongo(), "other", "t"), new BsonImportUnit("a.bson", DB, "c"),
                new SqlImportUnit(TestEnv.SQL_ID, "t", TestEnv.MONGO_ID, DB, "c"))) {
            // ImportUnit.create must rebuild the same subclass from the map alone, and the rebuilt
            // unit must give an equal map.
            final ImportUnit copy = ImportUnit.create(null, unit.toMap());
            assertEquals(unit.getClass(), copy.getClass());
            assertEquals(unit.toMap(), copy.toMap());
        }
    }

    @Test
    void sqlTaskStopsAtOracleAndAtUrlsWithoutDriver() {
        final SqlImportUnit oracle = new SqlImportUnit(TestEnv.ORACLE_ID, "t", TestEnv.MONGO_ID, DB, "c");
        // The Oracle and no-driver ids are entries in the connections file; neither may run
        // silently, while the H2 source may.
        assertTrue(oracle.usesOracle());
        assertFalse(new SqlImportTask("oracle", oracle).canBeUsedSilently());
        final SqlImportUnit unknown = new SqlImportUnit(TestEnv.NO_DRIVER_ID, "t", TestEnv.MONGO_ID, DB, "c");
        assertTrue(unknown.isUnsupported());
        assertFalse(new SqlImportTask("unknown", unknown).canBeUsedSilently());
        assertTrue(new SqlImportTask("h2", new SqlImportUnit(TestEnv.SQL_ID, "t", TestEnv.MONGO_ID, DB, "c")).canBeUsedSilently());
    }
}

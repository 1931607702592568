/*
 * Checks how MongoMapping turns sample documents into SQL tables, and how SqlExporter emits the
 * drop, create and insert statements. The statements are checked as script text, as a
 * parameterised insert, and as run against an H2 database, including for a date before 1970.
 */
package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.TestEnv;
import t3.sqlnosql.SqlFormat;
import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.sqlexport.mongomappings.MongoMapping;

class SqlExporterTest {

  /**
   * The first document has a numeric n, a nested sub and an array lines of objects; the second has
   * a string n, a null ok and no array.
   */
  static final List<Document> DOCUMENTS = List.of(
      Document.parse("{_id: 1, n: 2, sub: {x: 1}, lines: [{sku: 'a', q: 1}, {sku: 'b', q: 2.5}]}"),
      Document.parse("{_id: 2, n: 'two', ok: null}"));

  @Test
  void mapsScalarFieldsToRootAndArraysToChildTables() {
    // The child table is dropped before its root. n mixes 2 and 'two' and is typed TEXT, the array
    // becomes o_lines with an o_id column holding the root _id, and sub gets no column in either
    // table.
    MongoMapping mapping = MongoMapping.fromDocuments("o", DOCUMENTS, SqlFormat.POSTGRESQL);
    mapping.setDropTableMode(DropTableMode.DROP_CASCADE);
    assertEquals(List.of(
        "DROP TABLE IF EXISTS \"o_lines\" CASCADE",
        "DROP TABLE IF EXISTS \"o\" CASCADE",
        "CREATE TABLE \"o\" (\"_id\" INTEGER, \"n\" TEXT, \"ok\" TEXT)",
        "CREATE TABLE \"o_lines\" (\"o_id\" INTEGER, \"sku\" TEXT, \"q\" TEXT)"),
        SqlExporter.dropAndCreate(mapping, SqlFormat.POSTGRESQL));
  }

  @Test
  void writesEachFormatsStatements() throws Exception {
    MongoMapping mapping = MongoMapping.fromDocuments("o", DOCUMENTS, SqlFormat.MYSQL);
    mapping.setDropTableMode(DropTableMode.DROP);
    StringWriter out = new StringWriter();
    // write returns 2, one per document, although it writes four inserts. MySQL quotes names with
    // backquotes, the number 2 in the TEXT column n is written as '2', and the document without
    // lines gets no child rows.
    assertEquals(2, SqlExporter.write(mapping, SqlFormat.MYSQL, DOCUMENTS, out));
    assertEquals("DROP TABLE IF EXISTS `o_lines`;\nDROP TABLE IF EXISTS `o`;\n"
        + "CREATE TABLE `o` (`_id` INTEGER, `n` TEXT, `ok` TEXT);\n"
        + "CREATE TABLE `o_lines` (`o_id` INTEGER, `sku` TEXT, `q` TEXT);\n"
        + "INSERT INTO `o` (`_id`, `n`, `ok`) VALUES (1, '2', NULL);\n"
        + "INSERT INTO `o_lines` (`o_id`, `sku`, `q`) VALUES (1, 'a', '1');\n"
        + "INSERT INTO `o_lines` (`o_id`, `sku`, `q`) VALUES (1, 'b', '2.5');\n"
        + "INSERT INTO `o` (`_id`, `n`, `ok`) VALUES (2, 'two', NULL);\n", out.toString());
    // With null as the third argument, insert gives one ? placeholder per root column.
    assertEquals("INSERT INTO \"o\" (\"_id\", \"n\", \"ok\") VALUES (?, ?, ?)",
        SqlExporter.insert(mapping.getRootTable(), SqlFormat.POSTGRESQL, null));
  }

  /** A date before 1970 with its milliseconds: MySQL's column holds it, and a server gets the file's UTC value. */
  @Test
  void writesDatesInUtcToFilesAndServers() throws Exception {
    List<Document> documents = List.of(new Document("_id", 1).append("at", Date.from(Instant.parse("1965-03-04T10:00:00.123Z"))));
    StringWriter out = new StringWriter();
    SqlExporter.write(MongoMapping.fromDocuments("dated", documents, SqlFormat.MYSQL), SqlFormat.MYSQL, documents, out);
    // The MySQL column keeps milliseconds as DATETIME(3), and the literal is the UTC time of the
    // instant.
    assertTrue(out.toString().contains("CREATE TABLE `dated` (`_id` INTEGER, `at` DATETIME(3));\n"
        + "INSERT INTO `dated` (`_id`, `at`) VALUES (1, '1965-03-04 10:00:00.123')"), out.toString());

    TimeZone zone = TimeZone.getDefault();
    // Berlin is set as the JVM zone so that any conversion through it would shift the stored
    // value; the finally block restores the zone for other tests.
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    try (Connection connection = DriverManager.getConnection(TestEnv.H2_URL)) {
      // The PostgreSQL mapping's double-quoted names match the query below, and the CAST to
      // VARCHAR reads the stored text, which must equal the UTC value written to the file.
      SqlExporter.execute(MongoMapping.fromDocuments("dated", documents, SqlFormat.POSTGRESQL), SqlFormat.POSTGRESQL, documents, connection);
      ResultSet rows = connection.createStatement().executeQuery("SELECT CAST(\"at\" AS VARCHAR) FROM \"dated\"");
      rows.next();
      assertEquals("1965-03-04 10:00:00.123", rows.getString(1));
    } finally {
      TimeZone.setDefault(zone);
    }
  }
}

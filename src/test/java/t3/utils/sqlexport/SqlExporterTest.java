package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.sqlnosql.SqlFormat;
import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.sqlexport.mongomappings.MongoMapping;

class SqlExporterTest {

  static final List<Document> DOCUMENTS = List.of(
      Document.parse("{_id: 1, n: 2, sub: {x: 1}, lines: [{sku: 'a', q: 1}, {sku: 'b', q: 2.5}]}"),
      Document.parse("{_id: 2, n: 'two', ok: null}"));

  @Test
  void mapsScalarFieldsToRootAndArraysToChildTables() {
    MongoMapping mapping = MongoMapping.fromDocuments("o", DOCUMENTS);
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
    MongoMapping mapping = MongoMapping.fromDocuments("o", DOCUMENTS);
    mapping.setDropTableMode(DropTableMode.DROP);
    StringWriter out = new StringWriter();
    assertEquals(2, SqlExporter.write(mapping, SqlFormat.MYSQL, DOCUMENTS, out));
    assertEquals("DROP TABLE IF EXISTS `o_lines`;\nDROP TABLE IF EXISTS `o`;\n"
        + "CREATE TABLE `o` (`_id` INTEGER, `n` TEXT, `ok` TEXT);\n"
        + "CREATE TABLE `o_lines` (`o_id` INTEGER, `sku` TEXT, `q` TEXT);\n"
        + "INSERT INTO `o` (`_id`, `n`, `ok`) VALUES (1, '2', NULL);\n"
        + "INSERT INTO `o_lines` (`o_id`, `sku`, `q`) VALUES (1, 'a', '1');\n"
        + "INSERT INTO `o_lines` (`o_id`, `sku`, `q`) VALUES (1, 'b', '2.5');\n"
        + "INSERT INTO `o` (`_id`, `n`, `ok`) VALUES (2, 'two', NULL);\n", out.toString());
    assertEquals("INSERT INTO \"o\" (\"_id\", \"n\", \"ok\") VALUES (?, ?, ?)",
        SqlExporter.insert(mapping.getRootTable(), SqlFormat.POSTGRESQL, null));
  }
}

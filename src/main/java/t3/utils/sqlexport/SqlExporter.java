/*
 * Turns a mapping and its documents into SQL. dropAndCreate gives the DDL that both write and
 * execute start with, and insert gives the text of one INSERT, either with literals for a script
 * or with ? markers for a prepared statement. Rows come from mapping.rows, whose entries carry the
 * schema's own MappingTable objects, so execute can look up each row's statement by table.
 */
package t3.utils.sqlexport;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.sqlnosql.SqlFormat;
import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.sqlexport.mongomappings.MappingTable;
import t3.utils.sqlexport.mongomappings.MongoMapping;

/**
 * A mapping's SQL in a format: DROP TABLE as its drop mode says, CREATE TABLE, and an INSERT of each
 * row of the documents, executed over JDBC with the values as parameters or written with them as
 * literals; dates are UTC in both. Both return the count of documents.
 */
public final class SqlExporter {

    private SqlExporter() {
    }

    /** The DROP statements, child tables first, and the CREATE statements. */
    public static List<String> dropAndCreate(final MongoMapping mapping, final SqlFormat format) {
        final List<MappingTable> tables = mapping.getSchema().getTables();
        final List<String> statements = new ArrayList<>();
        if (mapping.getDropTableMode() != DropTableMode.NO_DROP) {
            // CASCADE is added only when the mode asks for it and the format supports it;
            // otherwise DROP_CASCADE gives a plain DROP.
            final boolean cascade = mapping.getDropTableMode() == DropTableMode.DROP_CASCADE
                    && format.isCascadeDropTableExplicitlySupported();
            // Tables are walked backwards so child tables, which follow the root in the schema,
            // are dropped first; for tables [c, c_items] this gives DROP c_items, DROP c, then
            // CREATE c, CREATE c_items.
            for (int i = tables.size() - 1; i >= 0; i--) {
                statements.add("DROP TABLE IF EXISTS " + format.quote(tables.get(i).getName()) + (cascade ? " CASCADE" : ""));
            }
        }
        for (MappingTable table : tables) {
            statements.add("CREATE TABLE " + format.quote(table.getName()) + " (" + table.getColumns().stream()
                    .map(c -> format.quote(c.getName()) + " " + c.getSqlType()).collect(Collectors.joining(", ")) + ")");
        }
        return statements;
    }

    /** An INSERT of one row; null values give parameter markers. */
    public static String insert(final MappingTable table, final SqlFormat format, final List<Object> values) {
        // With null values there is one ? per column, for example VALUES (?, ?) for two columns;
        // otherwise each value is rendered by format.literal in the order given, which has to be
        // the column order.
        final String items = values == null ? String.join(", ", Collections.nCopies(table.getColumns().size(), "?"))
                : values.stream().map(format::literal).collect(Collectors.joining(", "));
        return "INSERT INTO " + format.quote(table.getName()) + " ("
                + table.getColumns().stream().map(c -> format.quote(c.getName())).collect(Collectors.joining(", "))
                + ") VALUES (" + items + ")";
    }

    public static int write(final MongoMapping mapping, final SqlFormat format, final Iterable<Document> documents,
            final Writer out) throws IOException {
        for (String statement : dropAndCreate(mapping, format)) {
            out.write(statement + ";\n");
        }
        // The count is of documents, not rows: a document whose one array has two elements gives
        // three INSERTs but adds one to the count.
        int count = 0;
        for (Document document : documents) {
            for (Map.Entry<MappingTable, List<Object>> row : mapping.rows(document)) {
                out.write(insert(row.getKey(), format, row.getValue()) + ";\n");
            }
            count++;
        }
        return count;
    }

    public static int execute(final MongoMapping mapping, final SqlFormat format, final Iterable<Document> documents,
            final Connection connection) throws SQLException {
        // The DDL runs on its own Statement, closed before any insert is prepared, so the tables
        // exist when the INSERTs are prepared.
        try (Statement statement = connection.createStatement()) {
            for (String sql : dropAndCreate(mapping, format)) {
                statement.execute(sql);
            }
        }
        final Map<MappingTable, PreparedStatement> inserts = new HashMap<>();
        int count = 0;
        try {
            for (MappingTable table : mapping.getSchema().getTables()) {
                // Each table gets one statement with ? markers, prepared once and reused for every
                // row of that table.
                inserts.put(table, connection.prepareStatement(insert(table, format, null)));
            }
            for (Document document : documents) {
                for (Map.Entry<MappingTable, List<Object>> row : mapping.rows(document)) {
                    // JDBC parameters count from 1, hence i + 1 for the value at list index i.
                    for (int i = 0; i < row.getValue().size(); i++) {
                        final Object value = row.getValue().get(i);
                        // A UTC calendar makes the driver read the timestamp as UTC rather than in
                        // the JVM's default zone.
                        if (value instanceof Timestamp) {
                            inserts.get(row.getKey()).setTimestamp(i + 1, (Timestamp) value,
                                    Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                        } else {
                            inserts.get(row.getKey()).setObject(i + 1, value);
                        }
                    }
                    inserts.get(row.getKey()).executeUpdate();
                }
                count++;
            }
        } finally {
            // Every statement prepared so far is closed, also when a prepare, a bind or an update
            // throws.
            for (PreparedStatement insert : inserts.values()) {
                insert.close();
            }
        }
        return count;
    }
}

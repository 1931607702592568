/*
 * Holds a CSV file's path and a target connection, database and collection, converts them to and
 * from a plain map, and parses the file into documents. readDocuments splits the text in one pass
 * into rows of string fields, then builds a document for each data row, keyed by the first row's
 * fields.
 */
package t3.utils.export.units;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;

import t3.task.ImportUnit;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * Imports a CSV file with a header row into a collection, one document per row.
 */
public class CsvImportUnit extends ImportUnit {

    private final String file;
    private final Connection connection;
    private final String database;
    private final String collection;

    public CsvImportUnit(final String file, final Connection connection, final String database, final String collection) {
        this.file = file;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public static CsvImportUnit fromMap(final Map map) {
        final String connectionId = (String) map.get("connectionId");
        // A null connectionId reaches resolve as null; a malformed one makes UUID.fromString
        // throw.
        return new CsvImportUnit((String) map.get("file"),
                ConnectionManager.getInstance().resolve(connectionId == null ? null : UUID.fromString(connectionId)),
                (String) map.get("database"), (String) map.get("collection"));
    }

    @Override
    public Map toMap() {
        final Map map = new HashMap();
        map.put("type", "CSVImportUnit");
        map.put("file", file);
        map.put("connectionId", connection == null ? null : connection.getId().toString());
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }

    @Override
    public String describe() {
        return "File: " + file + "\nTarget: " + connection + " / " + database + "." + collection;
    }

    public String getFile() {
        return file;
    }

    /**
     * The connection that the rows are imported into.
     */
    public Connection getSourceConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /**
     * One document per row of the file, its fields named by the header row and its values kept as
     * strings. Quoted fields may hold commas, line breaks and doubled quotes; blank lines are skipped.
     */
    public List<Document> readDocuments() throws IOException {
        final String text = Files.readString(Path.of(file));
        final List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        final StringBuilder field = new StringBuilder();
        boolean quoted = false;
        // Runs one step past the end and feeds a synthetic newline there, so the last row is kept
        // even when the file has no trailing line break.
        for (int i = 0; i <= text.length(); i++) {
            final char c = i < text.length() ? text.charAt(i) : '\n';
            // Inside quotes, a doubled quote adds one quote and skips its twin; for example "a""b"
            // yields a"b.
            if (quoted && c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                field.append(c);
                i++;
            } else if (c == '"') {
                // Any other quote only toggles quoted mode and is dropped, even in the middle of a
                // field.
                quoted = !quoted;
            } else if (quoted || (c != ',' && c != '\n' && c != '\r')) {
                field.append(c);
            } else if (c != '\r') {
                row.add(field.toString());
                field.setLength(0);
                if (c == '\n') {
                    // A row holding one empty field is a blank line and is skipped.
                    if (row.size() > 1 || !row.get(0).isEmpty()) {
                        rows.add(row);
                    }
                    row = new ArrayList<>();
                }
            }
        }
        final List<Document> documents = new ArrayList<>();
        // Starts after the header row; min keeps an empty file from failing, and such a file gives
        // no documents.
        for (List<String> values : rows.subList(Math.min(1, rows.size()), rows.size())) {
            final Document document = new Document();
            // Stops at the shorter of the row and the header, so extra values are dropped and
            // missing ones leave their fields out. For header a,b and row "x,1",2 the document is
            // {a: "x,1", b: "2"}.
            for (int i = 0; i < values.size() && i < rows.get(0).size(); i++) {
                document.put(rows.get(0).get(i), values.get(i));
            }
            documents.add(document);
        }
        return documents;
    }
}

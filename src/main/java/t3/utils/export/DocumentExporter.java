/*
 * Writes export sources to disk or into a collection. export walks each source's database name and
 * its map from names to documents, making one folder per database and one file per collection in
 * the chosen format. CSV and SQL both go through flatten, which turns nested documents into dotted
 * keys. copy sends documents to insertMany in batches. Each path returns how many documents it
 * wrote.
 */
package t3.utils.export;

import com.mongodb.client.MongoCollection;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.BsonBinaryWriter;
import org.bson.Document;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

import t3.sqlnosql.SqlFormat;
import t3.utils.export.sources.ExportSource;
import t3.utils.export.ui.wizard.components.ExportFormat;

/**
 * Writes the export wizard's formats: files in a folder, or documents into a collection. Each
 * returns the count of documents written.
 */
public final class DocumentExporter {

    private DocumentExporter() {
    }

    /**
     * Writes each collection of the sources in a file format (not COLLECTION) into a folder of its
     * database in the folder, as mongodump does.
     */
    public static long export(final ExportFormat format, final List<ExportSource> sources, final Path folder) throws IOException {
        // The count sums over every source and every collection.
        long count = 0;
        for (ExportSource source : sources) {
            // createDirectories succeeds when the folder already exists, so sources of the same
            // database share one folder, and a later collection with the same name overwrites the
            // earlier file.
            final Path databaseFolder = Files.createDirectories(folder.resolve(source.getDatabaseName()));
            for (Map.Entry<String, Iterable<Document>> collection : source.getCollections().entrySet()) {
                final String name = collection.getKey();
                switch (format) {
                    case JSON:
                        count += writeJson(collection.getValue(), databaseFolder.resolve(name + ".json"));
                        break;
                    case CSV:
                        count += writeCsv(collection.getValue(), databaseFolder.resolve(name + ".csv"));
                        break;
                    case SQL:
                        count += writeSql(name, collection.getValue(), databaseFolder.resolve(name + ".sql"));
                        break;
                    case MONGODUMP:
                        count += writeBson(collection.getValue(), databaseFolder.resolve(name + ".bson"));
                        break;
                    default:
                        // A format with no file case here is refused; documents go into a
                        // collection through copy instead.
                        throw new IllegalArgumentException(format + " is not written to files");
                }
            }
        }
        return count;
    }

    /** Inserts the documents into the target collection, a thousand at a time. */
    public static long copy(final Iterable<Document> documents, final MongoCollection<Document> target) {
        // One list is reused for every batch, because insert clears it after each call.
        final List<Document> batch = new ArrayList<>();
        long count = 0;
        for (Document document : documents) {
            batch.add(document);
            // Each time the batch reaches 1000 it is inserted and cleared, so 2500 documents go in
            // as 1000, 1000 and a final 500, and an empty input calls insertMany not at all.
            if (batch.size() == 1000) {
                count += insert(batch, target);
            }
        }
        return count + (batch.isEmpty() ? 0 : insert(batch, target));
    }

    private static int insert(final List<Document> batch, final MongoCollection<Document> target) {
        // The size is taken before clear, which would make it 0.
        final int size = batch.size();
        target.insertMany(batch);
        batch.clear();
        return size;
    }

    /** One document on each line. */
    private static long writeJson(final Iterable<Document> documents, final Path file) throws IOException {
        long count = 0;
        try (BufferedWriter out = Files.newBufferedWriter(file)) {
            for (Document document : documents) {
                out.write(document.toJson());
                out.newLine();
                count++;
            }
        }
        return count;
    }

    /** A header row of every field met, nested ones dotted, then a row per document. */
    private static long writeCsv(final Iterable<Document> documents, final Path file) throws IOException {
        // Every row is held in memory first, because the header needs the fields of all documents
        // before the first line is written.
        final List<Map<String, Object>> rows = new ArrayList<>();
        final Set<String> header = new LinkedHashSet<>();
        for (Document document : documents) {
            final Map<String, Object> row = new LinkedHashMap<>();
            flatten("", document, row);
            // The LinkedHashSet keeps first-seen order, so documents {a:1} then {b:2,a:3} give the
            // header a,b.
            header.addAll(row.keySet());
            rows.add(row);
        }
        try (BufferedWriter out = Files.newBufferedWriter(file)) {
            out.write(header.stream().map(DocumentExporter::csvField).collect(Collectors.joining(",")));
            out.newLine();
            for (Map<String, Object> row : rows) {
                // A field that a document lacks gives null, which is written as an empty cell.
                out.write(header.stream().map(field -> csvField(row.get(field))).collect(Collectors.joining(",")));
                out.newLine();
            }
        }
        return rows.size();
    }

    private static String csvField(final Object value) {
        if (value == null) {
            return "";
        }
        // Dates are written as UTC ISO-8601 instants; every other value uses its toString.
        final String text = value instanceof Date ? ((Date) value).toInstant().toString() : value.toString();
        // A value holding a comma, a quote, CR or LF is quoted with its inner quotes doubled, so
        // a"b becomes "a""b"; (?s) lets . match across line breaks.
        return text.matches("(?s).*[,\"\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }

    /** An INSERT statement per document, of its fields with nested ones dotted. */
    private static long writeSql(final String table, final Iterable<Document> documents, final Path file) throws IOException {
        // Statements always use the POSTGRESQL format's quoting and literals.
        final SqlFormat sql = SqlFormat.POSTGRESQL;
        long count = 0;
        try (BufferedWriter out = Files.newBufferedWriter(file)) {
            for (Document document : documents) {
                final Map<String, Object> row = new LinkedHashMap<>();
                flatten("", document, row);
                // Columns follow each document's own flattened keys, so documents of different
                // shapes give INSERTs with different column lists.
                out.write("INSERT INTO " + sql.quote(table) + " (" + row.keySet().stream().map(sql::quote).collect(Collectors.joining(", "))
                        + ") VALUES (" + row.values().stream().map(sql::literal).collect(Collectors.joining(", ")) + ");");
                out.newLine();
                count++;
            }
        }
        return count;
    }

    /** Each document's BSON bytes, one after another, as mongodump writes them. */
    private static long writeBson(final Iterable<Document> documents, final Path file) throws IOException {
        final DocumentCodec codec = new DocumentCodec();
        long count = 0;
        try (OutputStream out = Files.newOutputStream(file)) {
            for (Document document : documents) {
                // A fresh buffer for each document means each chunk piped out is one complete BSON
                // document, and the chunks are joined with no separator.
                final BasicOutputBuffer buffer = new BasicOutputBuffer();
                codec.encode(new BsonBinaryWriter(buffer), document, EncoderContext.builder().build());
                buffer.pipe(out);
                count++;
            }
        }
        return count;
    }

    /** Puts each value under its dotted path; array elements are named by their index. */
    @SuppressWarnings("unchecked")
    private static void flatten(final String path, final Object value, final Map<String, Object> row) {
        // The prefix is empty at the top level, so keys of the root document get no leading dot.
        final String prefix = path.isEmpty() ? "" : path + ".";
        // Document is a Map, so nested documents recurse the same way: {a:{b:1},c:[x,y]} gives
        // a.b=1, c.0=x and c.1=y.
        if (value instanceof Map) {
            ((Map<String, Object>) value).forEach((key, child) -> flatten(prefix + key, child, row));
        } else if (value instanceof List) {
            final List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                flatten(prefix + i, list.get(i), row);
            }
        } else {
            // An empty nested document or array puts nothing, so such a field produces no column
            // at all.
            row.put(path, value);
        }
    }
}

package t3.utils.sqlexport.mongomappings;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import org.bson.Document;

import t3.sqlnosql.SqlFormat;

/**
 * How a collection's documents map to SQL tables: a root table of the documents' scalar fields and,
 * for each array field, a child table of the array's elements whose first column holds the parent
 * document's _id.
 */
@Getter
public class MongoMapping {

    private static final String TEXT = "TEXT";
    private static final Map<Class<?>, String> SQL_TYPES = Map.of(Integer.class, "INTEGER", Long.class, "BIGINT",
            Double.class, "DOUBLE PRECISION", Boolean.class, "BOOLEAN");

    private final MappingSchema schema;
    @Setter
    private DropTableMode dropTableMode = DropTableMode.NO_DROP;
    private boolean modified;

    public MongoMapping(final List<MappingTable> tables, final boolean modified) {
        this.schema = new MappingSchema(tables);
        this.modified = modified;
    }

    public MappingTable getRootTable() {
        return schema.getTables().get(0);
    }

    /** Marks the mapping as edited: an export keeps it instead of building it anew. */
    public void markModified() {
        modified = true;
    }

    /**
     * The mapping of the documents: the tables are named after the collection (and array field), a
     * field whose values differ in type is TEXT, and dates take the format's date type.
     */
    public static MongoMapping fromDocuments(final String collection, final Iterable<Document> documents, final SqlFormat format) {
        final Map<String, String> root = new LinkedHashMap<>();
        final Map<String, Map<String, String>> children = new LinkedHashMap<>();
        for (Document document : documents) {
            document.forEach((field, value) -> {
                if (value instanceof List) {
                    final Map<String, String> child = children.computeIfAbsent(field, f -> new LinkedHashMap<>());
                    for (Object element : (List<?>) value) {
                        if (element instanceof Document) {
                            ((Document) element).forEach((k, v) -> addColumn(child, k, v, format));
                        } else {
                            addColumn(child, null, element, format);
                        }
                    }
                } else if (!(value instanceof Document)) {
                    addColumn(root, field, value, format);
                }
            });
        }
        final List<MappingTable> tables = new ArrayList<>();
        tables.add(new MappingTable(collection, null, columns(root)));
        children.forEach((field, fields) -> {
            final List<MappingColumn> columns = columns(fields);
            columns.add(0, new MappingColumn(collection + "_id", Objects.requireNonNullElse(root.get("_id"), TEXT), "_id"));
            tables.add(new MappingTable(collection + "_" + field, field, columns));
        });
        return new MongoMapping(tables, false);
    }

    private static void addColumn(final Map<String, String> columns, final String field, final Object value, final SqlFormat format) {
        if (value == null) {
            columns.putIfAbsent(field, null);
        } else {
            columns.merge(field, value instanceof Date ? format.getDateType() : SQL_TYPES.getOrDefault(value.getClass(), TEXT),
                    (a, b) -> a.equals(b) ? a : TEXT);
        }
    }

    private static List<MappingColumn> columns(final Map<String, String> fields) {
        final List<MappingColumn> columns = new ArrayList<>();
        fields.forEach((field, type) -> columns.add(new MappingColumn(field == null ? "value" : field,
                type == null ? TEXT : type, field)));
        return columns;
    }

    /** A document's rows with their tables: its root row, then a row per element of each array. */
    public List<Map.Entry<MappingTable, List<Object>>> rows(final Document document) {
        final List<Map.Entry<MappingTable, List<Object>>> rows = new ArrayList<>();
        for (MappingTable table : schema.getTables()) {
            if (table.getField() == null) {
                rows.add(Map.entry(table, row(table, document, null)));
            } else if (document.get(table.getField()) instanceof List) {
                for (Object element : (List<?>) document.get(table.getField())) {
                    rows.add(Map.entry(table, row(table, document, element)));
                }
            }
        }
        return rows;
    }

    private static List<Object> row(final MappingTable table, final Document document, final Object element) {
        final List<Object> row = new ArrayList<>();
        for (MappingColumn column : table.getColumns()) {
            final String field = column.getField();
            Object value = document.get(field);
            if (table.getField() != null && !row.isEmpty()) {
                value = element instanceof Document ? ((Document) element).get(field) : field == null ? element : null;
            }
            row.add(sqlValue(column, value));
        }
        return row;
    }

    /**
     * Numbers, booleans and strings stay as they are, dates become timestamps, and anything else, or
     * anything in a text column, text.
     */
    private static Object sqlValue(final MappingColumn column, final Object value) {
        final String type = column.getSqlType().toUpperCase();
        if (value == null || value instanceof String) {
            return value;
        } else if (type.contains("CHAR") || type.contains(TEXT)) {
            return value instanceof Document ? ((Document) value).toJson() : value.toString();
        } else if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        return value instanceof Number || value instanceof Boolean ? value : String.valueOf(value);
    }
}

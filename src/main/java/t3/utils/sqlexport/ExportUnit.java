/*
 * One collection to export. It holds the source names, the SQL table mapping, whether it is
 * included, and its target database or file. toMap flattens the mapping into nested positional
 * lists, and fromMap rebuilds it by reading the same positions, so the order of the elements in
 * those lists is what links the two methods. The default target file is the collection name plus
 * ".sql".
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.sqlexport.mongomappings.MappingColumn;
import t3.utils.sqlexport.mongomappings.MappingTable;
import t3.utils.sqlexport.mongomappings.MongoMapping;

/**
 * One collection to export: its source, its mapping to SQL tables, whether the export job includes
 * it, and its target: a database of the SQL server, or a .sql file in the target directory.
 */
@Getter
@Setter
public class ExportUnit {

    private final String databaseName;
    private final String collectionName;
    private MongoMapping mapping;
    private boolean included = true;
    private String targetDatabase;
    private String targetFile;

    public ExportUnit(final String databaseName, final String collectionName, final MongoMapping mapping) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.mapping = mapping;
        // For example, collection "orders" gets "orders.sql" until a setter or fromMap replaces
        // it.
        this.targetFile = collectionName + ".sql";
    }

    /**
     * The unit as plain values; a table is a list of its name, field and columns, a column a list of
     * its name, SQL type and field.
     */
    public Map<String, Object> toMap() {
        final List<Object> tables = new ArrayList<>();
        for (MappingTable table : mapping.getSchema().getTables()) {
            final List<Object> columns = new ArrayList<>();
            // Each column becomes [name, sqlType, field]; fromMap reads indexes 0, 1 and 2 in that
            // order.
            table.getColumns().forEach(c -> columns.add(list(c.getName(), c.getSqlType(), c.getField())));
            // Each table becomes [name, field, columns]; fromMap reads the column list from index
            // 2.
            tables.add(list(table.getName(), table.getField(), columns));
        }
        // Map.of rejects null values, so every value here must be set. targetDatabase may be null
        // and is therefore added separately to the HashMap copy.
        final Map<String, Object> map = new HashMap<>(Map.of("database", databaseName, "collection", collectionName,
                "included", included, "targetFile", targetFile, "dropTableMode", mapping.getDropTableMode().name(),
                "modified", mapping.isModified(), "tables", tables));
        map.put("targetDatabase", targetDatabase);
        return map;
    }

    public static ExportUnit fromMap(final Map<?, ?> map) {
        final List<MappingTable> tables = new ArrayList<>();
        // The tables, modified, dropTableMode and included entries are required; if one is
        // missing, the casts, unboxing or valueOf throw.
        for (Object t : (List<?>) map.get("tables")) {
            final List<?> table = (List<?>) t;
            final List<MappingColumn> columns = new ArrayList<>();
            for (Object c : (List<?>) table.get(2)) {
                final List<?> column = (List<?>) c;
                columns.add(new MappingColumn((String) column.get(0), (String) column.get(1), (String) column.get(2)));
            }
            tables.add(new MappingTable((String) table.get(0), (String) table.get(1), columns));
        }
        final MongoMapping mapping = new MongoMapping(tables, (Boolean) map.get("modified"));
        mapping.setDropTableMode(DropTableMode.valueOf((String) map.get("dropTableMode")));
        // The constructor sets the default file name, which the stored targetFile below replaces.
        final ExportUnit unit = new ExportUnit((String) map.get("database"), (String) map.get("collection"), mapping);
        unit.included = (Boolean) map.get("included");
        unit.targetDatabase = (String) map.get("targetDatabase");
        unit.targetFile = (String) map.get("targetFile");
        return unit;
    }

    private static List<Object> list(final Object... items) {
        // The result is copied into an ArrayList so the lists are growable, not the fixed-size
        // view that Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(items));
    }
}

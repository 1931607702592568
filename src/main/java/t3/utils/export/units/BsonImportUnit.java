package t3.utils.export.units;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.RawBsonDocument;

import t3.task.ImportUnit;
import t3.utils.TextUtils;

/**
 * Imports one mongodump .bson file into a collection of the folder task's connection.
 */
public class BsonImportUnit extends ImportUnit {

    private final String file;
    private final String database;
    private final String collection;

    public BsonImportUnit(final String file, final String database, final String collection) {
        this.file = file;
        this.database = database;
        this.collection = collection;
    }

    public static BsonImportUnit fromMap(final Map map) {
        return new BsonImportUnit((String) map.get("file"), (String) map.get("database"), (String) map.get("collection"));
    }

    @Override
    public Map toMap() {
        final Map map = new HashMap();
        map.put("type", "BSONImportUnit");
        map.put("file", file);
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }

    @Override
    public String describe() {
        return "File: " + file + "\nTarget: " + database + "." + collection;
    }

    /**
     * A unit is the import task of its own file; the folder task asks it whether it can run.
     */
    public BsonImportUnit getTask() {
        return this;
    }

    /**
     * True when the file exists and the target database and collection are named.
     */
    public boolean isValid() {
        return file != null && new File(file).isFile() && !TextUtils.isBlank(database) && !TextUtils.isBlank(collection);
    }

    public String getFile() {
        return file;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /**
     * The documents of the file, which mongodump writes one after another, each led by its length
     * as a little-endian int32.
     */
    public List<RawBsonDocument> readDocuments() throws IOException {
        final byte[] bytes = Files.readAllBytes(Path.of(file));
        final ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        final List<RawBsonDocument> documents = new ArrayList<>();
        for (int offset = 0; offset < bytes.length; offset += buffer.getInt(offset)) {
            documents.add(new RawBsonDocument(bytes, offset, buffer.getInt(offset)));
        }
        return documents;
    }
}

/*
 * A source that runs a find on the named collection when its documents are read. The filter,
 * projection and sort strings are parsed as JSON documents, and skip and limit go straight to the
 * cursor.
 */
package t3.utils.export.sources;

import org.bson.Document;

import t3.utils.connectiontree.DatabaseName;

/**
 * The result of a find query on a collection or view; filter, projection and sort are JSON, a
 * limit of 0 means none.
 */
public class FindQuerySource extends ConnectionTreeSource {

    private final String filter;
    private final String projection;
    private final String sort;
    private final int skip;
    private final int limit;

    public FindQuerySource(final DatabaseName database, final String collection, final String name, final String filter,
            final String projection, final String sort, final int skip, final int limit) {
        super(database, collection, name);
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    @Override
    protected Iterable<Document> documents() {
        // Parsing happens here, so a malformed string makes Document.parse throw when the
        // documents are read, not when the source is built; an empty object {} filters, projects
        // or sorts nothing.
        return database.open().getCollection(collection).find(Document.parse(filter)).projection(Document.parse(projection))
                .sort(Document.parse(sort)).skip(skip).limit(limit);
    }

    @Override
    public String toString() {
        return "find " + filter + " on " + database + "." + collection;
    }
}

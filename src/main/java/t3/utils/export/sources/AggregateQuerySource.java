/*
 * An export source whose documents are the output of an aggregation pipeline. The pipeline runs on
 * the named collection when documents is called, which ConnectionTreeSource's getCollections does.
 * The options' disk use, time limit and collation are carried onto the driver's aggregate call.
 */
package t3.utils.export.sources;

import com.mongodb.AggregationOptions;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.bson.conversions.Bson;

import t3.utils.connectiontree.DatabaseName;

/**
 * The result of an aggregation pipeline on a collection or view.
 */
public class AggregateQuerySource extends ConnectionTreeSource {

    private final List<Bson> pipeline;
    private final AggregationOptions options;

    public AggregateQuerySource(final DatabaseName database, final String collection, final String name, final List<Bson> pipeline,
            final AggregationOptions options) {
        super(database, collection, name);
        this.pipeline = pipeline;
        this.options = options;
    }

    @Override
    protected Iterable<Document> documents() {
        // The time limit is read in milliseconds and passed on in milliseconds.
        return database.open().getCollection(collection).aggregate(pipeline).allowDiskUse(options.getAllowDiskUse())
                .maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS).collation(options.getCollation());
    }

    @Override
    public String toString() {
        return "aggregation of " + pipeline.size() + " stages on " + database + "." + collection;
    }
}

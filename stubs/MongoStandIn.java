// Stand-in for a MongoDB server, which cannot be installed here: de.bwaldvogel's mongo-java-server
// with its in-memory backend, served on 127.0.0.1 (port 27017 unless given as the argument).
// Its data lives as long as the process.

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

    public static void main(final String[] args) throws InterruptedException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}

// A stand-in for MongoDB: mongo-java-server's in-memory backend on 127.0.0.1:27017.
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn
{
	public static void main(String[] args)
	{
		// Unlike MongoDB, data stays in memory and is lost on exit.
		new MongoServer(new MemoryBackend()).bind("127.0.0.1", 27017);
	}
}

// A stand-in for MongoDB, for tests and a user's run: mongo-java-server's memory backend on 127.0.0.1 and the port
// given (27017 when none). It also keeps what a create command says of viewOn/pipeline and validator, so that
// listCollections shows type view and options.validator, and a find on a view runs the view's pipeline.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

public class MongoStandIn extends MemoryBackend
{
	/** What create said of each view or validated collection, by database and name. */
	private final Map<String, Document> options = new ConcurrentHashMap<String, Document>();

	public static void main(String[] args)
	{
		new MongoServer(new MongoStandIn()).bind("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 27017);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Document handleCommand(Channel channel, String database, String command, Document query)
	{
		String name = String.valueOf(query.get(command));
		Document kept = options.get(database + "." + name);
		if (command.equals("create") && (query.containsKey("viewOn") || query.containsKey("validator")))
		{
			Document said = new Document();
			for (String key : new String[] { "viewOn", "pipeline", "validator" })
				said.putIfNotNull(key, query.get(key));
			options.put(database + "." + name, said);
			query = new Document("create", query.containsKey("viewOn") ? null : name);
			if (query.get("create") == null)
				return new Document("ok", 1.0);
		}
		else if (command.equals("find") && kept != null && kept.containsKey("viewOn"))
		{
			List<Object> pipeline = new ArrayList<Object>((List<Object>) kept.get("pipeline"));
			pipeline.add(new Document("$match", query.getOrDefault("filter", new Document())));
			if (query.get("limit") instanceof Number limit && limit.intValue() > 0)
				pipeline.add(new Document("$limit", limit));
			return super.handleCommand(channel, database, "aggregate", new Document("aggregate", kept.get("viewOn"))
					.append("pipeline", pipeline).append("cursor", new Document()));
		}
		Document reply = super.handleCommand(channel, database, command, query);
		if (command.equals("listCollections"))
		{
			List<Document> batch = (List<Document>) ((Document) reply.get("cursor")).get("firstBatch");
			for (Document collection : batch)
				collection.put("options", options.getOrDefault(database + "." + collection.get("name"), new Document()));
			options.forEach((key, said) -> {
				if (key.startsWith(database + ".") && said.containsKey("viewOn"))
					batch.add(new Document("name", key.substring(database.length() + 1)).append("type", "view").append("options", said));
			});
		}
		return reply;
	}
}

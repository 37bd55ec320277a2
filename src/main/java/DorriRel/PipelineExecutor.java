package DorriRel;

import java.util.*;

import org.bson.Document;

/**
 * Runs chained shell calls, or a SELECT on a mapped array table, as one aggregation pipeline.
 */
class PipelineExecutor implements Executor
{
	private final ProviderProperties props;
	private final MongoConnection conn;
	private final Object query;
	private final ExecutionContext context;

	/**
	 * @param query a ShellCommand or a SqlStatement
	 */
	PipelineExecutor(ProviderProperties props, MongoConnection conn, Object query, ExecutionContext context)
	{
		this.props = props;
		this.conn = conn;
		this.query = query;
		this.context = context;
	}

	public ExecutionResult execute() throws Exception
	{
		String[] columns = null, mapping;
		List<Document> pipeline = new ArrayList<Document>();
		if (query instanceof SqlStatement statement)
		{
			mapping = TableMappings.find(statement.getTable(), props);
			pipeline = TableMappings.unwind(mapping[1]);
			pipeline.add(new Document("$match", QueryExecutor.filter(statement.getCondition(), context)));
			columns = statement.getColumns();
		}
		else
		{
			ShellCommand command = (ShellCommand) query;
			mapping = new String[] { command.collection };
			for (Map.Entry<String, List<Object>> call : command.getCalls())
			{
				List<Object> args = call.getValue();
				String stage = "$" + call.getKey().replace("find", "match");
				if (!List.of("$match", "$count", "$sort", "$skip", "$limit", "$project").contains(stage))
					return null;
				pipeline.add(new Document(stage, stage.equals("$count") ? "count" : args.isEmpty() ? new Document() : args.get(0)));
				if (args.size() > 1 && stage.equals("$match"))
					pipeline.add(new Document("$project", args.get(1)));
			}
		}
		List<Document> documents = conn.database.getCollection(mapping[0]).aggregate(pipeline).into(new ArrayList<Document>());
		return new ExecutionResult(new ProjectingResultReader(CommandResult.of(conn.getOptions(), documents), columns));
	}
}

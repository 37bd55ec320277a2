package DorriRel;

import java.util.ArrayList;

/**
 * Keeps a batch's items and runs each, with its update count (a query's rows) and error.
 */
class CommandBatchHandler extends BaseProvider
{
	private final MongoConnection conn;
	private final ArrayList<Object[]> items = new ArrayList<Object[]>();
	private int[] counts;
	private Exception[] errors;

	CommandBatchHandler(ProviderProperties props, MongoConnection conn)
	{
		super(props);
		this.conn = conn;
	}

	public void addBatch(Statement op, SqlQuery query)
	{
		endBatch();
	}

	public void addBatchItem(Statement op, SqlQuery query, ExecutionContext context)
	{
		items.add(new Object[] { query, context });
	}

	public int[] executeBatch()
	{
		counts = new int[items.size()];
		errors = new Exception[counts.length];
		for (int i = 0; i < counts.length; i++)
			try
			{
				SqlQuery query = (SqlQuery) items.get(i)[0];
				if (query.getAggregatePart() != null)
					query.getPlan().setCountBuilder(new CountStageBuilder(props, null, query.getStatement().getName()));
				ResultReader reader = new QueryExecutor(props, conn, query.getStatement(), (ExecutionContext) items.get(i)[1], false).execute().getReader();
				counts[i] = reader.getUpdateCount();
				if (counts[i] < 0)
					for (counts[i] = 0; reader.next(); counts[i]++);
			}
			catch (Exception ex)
			{
				counts[i] = java.sql.Statement.EXECUTE_FAILED;
				errors[i] = ex;
			}
		return counts;
	}

	public int getUpdateCount(int index)
	{
		return counts[index];
	}

	public Exception getError(int index)
	{
		return errors[index];
	}

	public int getBatchCount()
	{
		return items.size();
	}

	public void endBatch()
	{
		items.clear();
	}
}

class FindBatchHandler extends CommandBatchHandler
{
	FindBatchHandler(ProviderProperties props, MongoConnection conn)
	{
		super(props, conn);
	}
}

class AggregateBatchHandler extends CommandBatchHandler
{
	AggregateBatchHandler(ProviderProperties props, MongoConnection conn)
	{
		super(props, conn);
	}
}

/*
 * Types passed between preparation and execution. A Statement carries a StatementInfo that pairs
 * the SQL query with its properties. ExecutionContext maps placeholder indexes to parameter
 * values, and an Executor yields an ExecutionResult holding a ResultReader. EmptyResultReader has
 * no columns or rows and only reports an update count.
 */
package DorriRel;

import java.util.Properties;

interface Statement
{
	StatementInfo getInfo();
}

class StatementInfo
{
	private final SqlQuery query;
	private final Properties properties;

	StatementInfo(SqlQuery query, Properties properties)
	{
		this.query = query;
		this.properties = properties;
	}

	SqlQuery getQuery()
	{
		return query;
	}

	Properties getProperties()
	{
		return properties;
	}
}

class MongoStatement implements Statement
{
	private final StatementInfo info;

	/**
	 * The provider properties are not kept; only the statement info is stored.
	 */
	MongoStatement(ProviderProperties props, StatementInfo info)
	{
		this.info = info;
	}

	public StatementInfo getInfo()
	{
		return info;
	}
}

/**
 * Keys are the parser's placeholder indexes, as read by QueryExecutor.value.
 */
class ExecutionContext extends java.util.HashMap<Integer, Object>
{
}

interface Executor
{
	ExecutionResult execute() throws Exception;
}

class ExecutionResult
{
	private final ResultReader reader;

	ExecutionResult(ResultReader reader)
	{
		this.reader = reader;
	}

	ResultReader getReader()
	{
		return reader;
	}
}

class EmptyResultReader implements ResultReader
{
	private final int updateCount;

	EmptyResultReader(int updateCount)
	{
		this.updateCount = updateCount;
	}

	EmptyResultReader()
	{
		// An update count of -1 marks that none applies.
		this(-1);
	}

	public ColumnInfo[] getColumns() { return new ColumnInfo[0]; }
	public boolean next() { return false; }
	public Object getValue(int index) { return null; }
	public int getUpdateCount() { return updateCount; }
	public void close() { }
}

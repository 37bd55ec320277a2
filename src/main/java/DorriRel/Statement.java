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

/**
 * Puts the script that the catalog holds for a SELECT's table (.rsd) or an EXEC's procedure (.rsb) into the properties.
 */
class MongoStatement implements Statement
{
	private final StatementInfo info;

	MongoStatement(ProviderProperties props, StatementInfo info) throws Exception
	{
		this.info = info;
		StatementType type = info.getQuery().getType();
		if (props instanceof DirectProperties direct && (type == StatementType.EXEC || type == StatementType.SELECT && info.getQuery().getStatement().getTable() != null))
		{
			String script = new SystemCatalog(direct, null).find(info.getQuery().getStatement().getName() + (type == StatementType.EXEC ? ".rsb" : ".rsd"));
			if (script != null)
				info.getProperties().put("@scriptinfo", script);
		}
	}

	public StatementInfo getInfo()
	{
		return info;
	}
}

/**
 * Parameters by index.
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
		this(-1);
	}

	public ColumnInfo[] getColumns() { return new ColumnInfo[0]; }
	public boolean next() { return false; }
	public Object getValue(int index) { return null; }
	public int getUpdateCount() { return updateCount; }
	public void close() { }
}

/**
 * The named columns of another reader, in that order; all of them for no names.
 */
class ProjectingResultReader implements ResultReader
{
	private final ResultReader reader;
	private final ColumnInfo[] columns;
	private final int[] indexes;

	ProjectingResultReader(ResultReader reader, String[] names)
	{
		this.reader = reader;
		ColumnInfo[] all = reader.getColumns();
		columns = names == null ? all : new ColumnInfo[names.length];
		indexes = new int[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			indexes[i] = names == null ? i : FieldSet.of(all).indexOf(names[i]);
			columns[i] = indexes[i] < 0 ? new ColumnInfo(names[i], java.sql.Types.VARCHAR) : all[indexes[i]];
		}
	}

	public ColumnInfo[] getColumns() { return columns; }
	public boolean next() throws Exception { return reader.next(); }
	public Object getValue(int index) throws Exception { return indexes[index] < 0 ? null : reader.getValue(indexes[index]); }
	public int getUpdateCount() { return reader.getUpdateCount(); }
	public void close() throws Exception { reader.close(); }
}

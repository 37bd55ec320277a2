package DorriRel;

import java.sql.*;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The JDBC statement: each text runs through the connection's provider.
 */
public class jic implements java.sql.Statement
{
	protected final zhc connection;
	private final int concurrency, holdability;
	private int timeout, maxRows, updateCount = -1;
	private ResultSet resultSet;
	private boolean closed;
	private final ArrayList<String> batch = new ArrayList<String>();

	public jic(zhc connection, int type, int concurrency, int holdability, int timeout)
	{
		this.connection = connection;
		this.concurrency = concurrency;
		this.holdability = holdability;
		this.timeout = timeout;
	}

	protected boolean run(SqlQuery query, ExecutionContext context) throws SQLException
	{
		try
		{
			MongoProvider provider = connection.provider;
			ResultReader reader = provider.execute(provider.prepare(new StatementInfo(query, new Properties())), context, maxRows);
			updateCount = reader.getUpdateCount();
			resultSet = updateCount < 0 ? connection.createResultSet(reader, query.getType() == StatementType.EXEC) : null;
			return resultSet != null;
		}
		catch (Exception ex)
		{
			throw zhc.error(ex);
		}
	}

	public int[] executeBatch() throws SQLException
	{
		int[] counts = new int[batch.size()];
		for (int i = 0; i < counts.length; i++)
			counts[i] = executeUpdate(batch.get(i));
		batch.clear();
		return counts;
	}

	public boolean execute(String sql) throws SQLException { return run(new SqlQuery(sql), new ExecutionContext()); }
	public ResultSet executeQuery(String sql) throws SQLException { execute(sql); return resultSet; }
	public int executeUpdate(String sql) throws SQLException { execute(sql); return updateCount; }
	public boolean execute(String sql, int k) throws SQLException { return execute(sql); }
	public boolean execute(String sql, int[] k) throws SQLException { return execute(sql); }
	public boolean execute(String sql, String[] k) throws SQLException { return execute(sql); }
	public int executeUpdate(String sql, int k) throws SQLException { return executeUpdate(sql); }
	public int executeUpdate(String sql, int[] k) throws SQLException { return executeUpdate(sql); }
	public int executeUpdate(String sql, String[] k) throws SQLException { return executeUpdate(sql); }
	public ResultSet getResultSet() { return resultSet; }
	public int getUpdateCount() { return updateCount; }
	public boolean getMoreResults() { resultSet = null; updateCount = -1; return false; }
	public boolean getMoreResults(int current) { return getMoreResults(); }
	public void addBatch(String sql) { batch.add(sql); }
	public void clearBatch() { batch.clear(); }
	public void close() { closed = true; }
	public boolean isClosed() { return closed; }
	public Connection getConnection() { return connection; }
	public int getMaxRows() { return maxRows; }
	public void setMaxRows(int max) { maxRows = max; }
	public int getQueryTimeout() { return timeout; }
	public void setQueryTimeout(int seconds) { timeout = seconds; }
	public int getResultSetConcurrency() { return concurrency; }
	public int getResultSetHoldability() { return holdability; }
	public int getResultSetType() throws SQLException { return ResultSet.TYPE_FORWARD_ONLY; }
	public int getMaxFieldSize() { return 0; }
	public void setMaxFieldSize(int max) { zhc.refuse(); }
	public void setEscapeProcessing(boolean on) { zhc.refuse(); }
	public void cancel() { zhc.refuse(); }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	public void setCursorName(String name) { zhc.refuse(); }
	public void setFetchDirection(int d) { if (d != ResultSet.FETCH_FORWARD) zhc.refuse(); }
	public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
	public void setFetchSize(int rows) { }
	public int getFetchSize() { return 0; }
	public ResultSet getGeneratedKeys() { return zhc.refuse(); }
	public void setPoolable(boolean on) { zhc.refuse(); }
	public boolean isPoolable() { return false; }
	public void closeOnCompletion() { zhc.refuse(); }
	public boolean isCloseOnCompletion() { return false; }
	public <T> T unwrap(Class<T> type) { return isWrapperFor(type) ? type.cast(this) : zhc.refuse(); }
	public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }
}

/*
 * Plain JDBC Statement that sends each SQL string through the connection's MongoProvider. run
 * prepares a StatementInfo and executes it with the parameter context and maxRows. It then keeps
 * either the update count or a fully read ResultSet for the getters to return. Only one result
 * exists per execution, so getMoreResults is always false. Close is a no-op, while timeouts,
 * cancel, batches, cursor names, poolable and generated keys are refused.
 */
package DorriRel;

import java.sql.*;
import java.util.Properties;

public class JdbcStatement implements java.sql.Statement
{
	protected final JdbcConnection connection;
	/**
	 * updateCount starts at -1, and both it and resultSet are overwritten by every run.
	 */
	private int maxRows, updateCount = -1;
	private ResultSet resultSet;

	public JdbcStatement(JdbcConnection connection, int type, int concurrency, int holdability, int timeout)
	{
		this.connection = connection;
	}

	// throws SQLFeatureNotSupportedException unchecked
	@SuppressWarnings("unchecked")
	static <T, E extends Exception> T refuse() throws E
	{
		// At call sites E is inferred as an unchecked exception, so callers declare no throws. The
		// cast is erased and the checked exception is thrown as is.
		throw (E) new SQLFeatureNotSupportedException();
	}

	protected boolean run(SqlQuery query, ExecutionContext context) throws SQLException
	{
		try
		{
			MongoProvider provider = connection.provider;
			// Each run prepares the query afresh with empty statement properties, and maxRows is
			// passed on unchanged, 0 included.
			ResultReader reader = provider.execute(provider.prepare(new StatementInfo(query, new Properties())), context, maxRows);
			updateCount = reader.getUpdateCount();
			// A negative count means rows, which are read into a ResultSet, the procedure kind for
			// EXEC statements. Otherwise resultSet is set to null so an earlier run's set is not
			// returned.
			resultSet = updateCount < 0 ? connection.createResultSet(reader, query.getType() == StatementType.EXEC) : null;
			return resultSet != null;
		}
		catch (Exception ex)
		{
			throw JdbcConnection.error(ex);
		}
	}

	public boolean execute(String sql) throws SQLException { return run(new SqlQuery(sql), new ExecutionContext()); }
	/**
	 * Returns null when the SQL was an update.
	 */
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
	public boolean getMoreResults() { return false; }
	public boolean getMoreResults(int current) { return getMoreResults(); }
	public void addBatch(String sql) { refuse(); }
	public void clearBatch() { refuse(); }
	public int[] executeBatch() { return refuse(); }
	/**
	 * Closing is a no-op; isClosed stays false.
	 */
	public void close() { }
	public boolean isClosed() { return false; }
	public Connection getConnection() { return connection; }
	public int getMaxRows() { return maxRows; }
	/**
	 * Applies from the next run on.
	 */
	public void setMaxRows(int max) { maxRows = max; }
	public int getQueryTimeout() { return 0; }
	public void setQueryTimeout(int seconds) { refuse(); }
	public int getResultSetConcurrency() { return ResultSet.CONCUR_READ_ONLY; }
	public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public int getResultSetType() throws SQLException { return ResultSet.TYPE_FORWARD_ONLY; }
	public int getMaxFieldSize() { return 0; }
	public void setMaxFieldSize(int max) { refuse(); }
	public void setEscapeProcessing(boolean on) { refuse(); }
	public void cancel() { refuse(); }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	public void setCursorName(String name) { refuse(); }
	/**
	 * Only forward fetching is accepted.
	 */
	public void setFetchDirection(int d) { if (d != ResultSet.FETCH_FORWARD) refuse(); }
	public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
	public void setFetchSize(int rows) { }
	public int getFetchSize() { return 0; }
	public ResultSet getGeneratedKeys() { return refuse(); }
	public void setPoolable(boolean on) { refuse(); }
	public boolean isPoolable() { return false; }
	public void closeOnCompletion() { refuse(); }
	public boolean isCloseOnCompletion() { return false; }
	public <T> T unwrap(Class<T> type) { return isWrapperFor(type) ? type.cast(this) : refuse(); }
	public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }
}

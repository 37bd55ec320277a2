/*
 * Base JDBC Connection that turns a "jdbc:mongodb:" URL plus Properties into a MongoProvider and
 * opens it during construction. Subclasses create statements, result sets and result metadata
 * through the abstract factory methods. Anything this connection does not support throws
 * SQLFeatureNotSupportedException through JdbcStatement.refuse: commits and rollbacks, savepoints,
 * catalogs, schemas, type maps, client info, LOB creation, callable statements and database
 * metadata. Auto-commit reads as true and cannot be turned off, and isolation is reported as
 * TRANSACTION_NONE.
 */
package DorriRel;

import static DorriRel.JdbcStatement.refuse;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public abstract class JdbcConnection implements Connection
{
	/**
	 * Shared with JdbcStatement, which runs every query through it.
	 */
	protected final MongoProvider provider;
	private boolean closed;

	protected JdbcConnection(String url, Properties info) throws SQLException
	{
		// The Properties are copied first and the URL pairs second, so a key in the URL overrides
		// the same key from info.
		DirectProperties props = new DirectProperties();
		if (info != null)
			for (String name : info.stringPropertyNames())
				props.setProperty(name, info.getProperty(name));
		// Everything after the prefix is split on ';'. Pairs with no '=' or with '=' first are
		// skipped, and a value keeps any later '='. "Server=h;Port=1" sets Server to h and Port to
		// 1.
		for (String pair : url.substring("jdbc:mongodb:".length()).split(";"))
			if (pair.indexOf('=') > 0)
				props.setProperty(pair.split("=", 2)[0].trim(), pair.split("=", 2)[1].trim());
		// Gives each connection its own random value under _userconnection.
		props.setProperty("_userconnection", "jdbc" + java.util.UUID.randomUUID());
		provider = new MongoProvider(props);
		try
		{
			provider.open();
		}
		catch (Exception ex)
		{
			// SQLExceptions pass through, and anything else is wrapped with its message.
			throw error(ex);
		}
	}

	protected abstract ResultSet createResultSet(ResultReader reader, boolean procedure) throws SQLException;

	protected abstract ResultSetMetaData createMetaData(ColumnInfo[] columns) throws SQLException;

	static SQLException error(Exception ex)
	{
		// Wraps other exceptions with their message, or toString when the message is null, keeping
		// the original as cause.
		return ex instanceof SQLException s ? s : new SQLException(Utils.getMessage(ex), ex);
	}

	public void close() throws SQLException
	{
		try
		{
			provider.close();
			// closed is set only after the provider closes without error, so a failed close leaves
			// isClosed false.
			closed = true;
		}
		catch (Exception ex)
		{
			throw error(ex);
		}
	}

	/**
	 * timeout is not used. Any exception from testConnection reports false, including after close,
	 * as DriverTest expects.
	 */
	public boolean isValid(int timeout)
	{
		try
		{
			provider.testConnection();
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public boolean isClosed() { return closed; }
	/**
	 * Type, concurrency and holdability arguments are dropped and the plain overload is used.
	 */
	public java.sql.Statement createStatement(int t, int c) throws SQLException { return createStatement(); }
	public java.sql.Statement createStatement(int t, int c, int h) throws SQLException { return createStatement(); }
	public PreparedStatement prepareStatement(String sql, int t, int c) throws SQLException { return prepareStatement(sql); }
	public PreparedStatement prepareStatement(String sql, int t, int c, int h) throws SQLException { return prepareStatement(sql); }
	/**
	 * Generated-key arguments are dropped as well.
	 */
	public PreparedStatement prepareStatement(String sql, int k) throws SQLException { return prepareStatement(sql); }
	public PreparedStatement prepareStatement(String sql, int[] k) throws SQLException { return prepareStatement(sql); }
	public PreparedStatement prepareStatement(String sql, String[] k) throws SQLException { return prepareStatement(sql); }
	/**
	 * refuse always throws, and its generic return type lets it fill any return position.
	 */
	public CallableStatement prepareCall(String sql) { return refuse(); }
	public CallableStatement prepareCall(String sql, int t, int c) { return refuse(); }
	public CallableStatement prepareCall(String sql, int t, int c, int h) { return refuse(); }
	/**
	 * SQL passes through untranslated.
	 */
	public String nativeSQL(String sql) { return sql; }
	public void setAutoCommit(boolean on) { if (!on) refuse(); }
	public boolean getAutoCommit() { return true; }
	public void commit() { refuse(); }
	public void rollback() { refuse(); }
	public void rollback(Savepoint s) { refuse(); }
	public Savepoint setSavepoint() { return refuse(); }
	public Savepoint setSavepoint(String name) { return refuse(); }
	public void releaseSavepoint(Savepoint s) { refuse(); }
	public DatabaseMetaData getMetaData() { return refuse(); }
	public void setReadOnly(boolean on) { refuse(); }
	public boolean isReadOnly() { return false; }
	public void setCatalog(String catalog) { refuse(); }
	public String getCatalog() { return refuse(); }
	public void setTransactionIsolation(int level) { refuse(); }
	public int getTransactionIsolation() { return TRANSACTION_NONE; }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	public Map<String, Class<?>> getTypeMap() { return refuse(); }
	public void setTypeMap(Map<String, Class<?>> map) { refuse(); }
	public void setHoldability(int h) { refuse(); }
	public int getHoldability() { return refuse(); }
	public Clob createClob() { return refuse(); }
	public Blob createBlob() { return refuse(); }
	public NClob createNClob() { return refuse(); }
	public SQLXML createSQLXML() { return refuse(); }
	public void setClientInfo(String n, String v) { refuse(); }
	public void setClientInfo(Properties p) { refuse(); }
	public String getClientInfo(String name) { return refuse(); }
	public Properties getClientInfo() { return refuse(); }
	public Array createArrayOf(String t, Object[] e) { return refuse(); }
	public Struct createStruct(String t, Object[] a) { return refuse(); }
	public void setSchema(String schema) { refuse(); }
	public String getSchema() { return refuse(); }
	public void abort(Executor e) { refuse(); }
	public void setNetworkTimeout(Executor e, int t) { refuse(); }
	public int getNetworkTimeout() { return refuse(); }
	/**
	 * Unwraps only to a type this object already is; anything else is refused.
	 */
	public <T> T unwrap(Class<T> type) { return isWrapperFor(type) ? type.cast(this) : refuse(); }
	public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }
}

/*
 * PreparedStatement that parses its SQL once into a SqlQuery and collects parameter values in an
 * ExecutionContext keyed by the JDBC parameter index. Each execute runs the same query with the
 * current values through JdbcStatement.run. Scalar setters store the value as given and ignore any
 * SQL type, scale or Calendar argument. Stream, LOB, array, ref, URL, row id and XML setters,
 * batches and metadata requests throw SQLFeatureNotSupportedException. Values stay set across
 * executions until clearParameters.
 */
package DorriRel;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

public class JdbcPreparedStatement extends JdbcStatement implements PreparedStatement
{
	/**
	 * Parsed once in the constructor and reused by every execute.
	 */
	private final SqlQuery query;
	private ExecutionContext context = new ExecutionContext();

	public JdbcPreparedStatement(String sql, JdbcConnection connection, int type, int concurrency, int holdability, int timeout) throws SQLException
	{
		super(connection, type, concurrency, holdability, timeout);
		query = new SqlQuery(sql);
	}

	private void set(int index, Object value)
	{
		// Any java.util.Date, java.sql Date, Time and Timestamp included, is stored as a new
		// java.util.Date of the same millisecond. Later changes to the caller's object therefore
		// do not alter the parameter.
		context.put(index, value instanceof java.util.Date d ? new java.util.Date(d.getTime()) : value);
	}

	public void addBatch() { refuse(); }
	public int[] executeBatch() { return refuse(); }
	/**
	 * Returns true only when the query produced rows.
	 */
	public boolean execute() throws SQLException { return run(query, context); }
	/**
	 * Returns null when the statement produced an update count instead of rows.
	 */
	public ResultSet executeQuery() throws SQLException { execute(); return getResultSet(); }
	/**
	 * Returns -1 when the statement produced rows.
	 */
	public int executeUpdate() throws SQLException { execute(); return getUpdateCount(); }
	public void clearParameters() { context.clear(); }
	/**
	 * The SQL type is ignored and the parameter is simply null.
	 */
	public void setNull(int i, int type) { set(i, null); }
	public void setNull(int i, int type, String name) { set(i, null); }
	public void setBoolean(int i, boolean x) { set(i, x); }
	public void setByte(int i, byte x) { set(i, x); }
	public void setShort(int i, short x) { set(i, x); }
	public void setInt(int i, int x) { set(i, x); }
	public void setLong(int i, long x) { set(i, x); }
	public void setFloat(int i, float x) { set(i, x); }
	public void setDouble(int i, double x) { set(i, x); }
	public void setBigDecimal(int i, BigDecimal x) { set(i, x); }
	public void setString(int i, String x) { set(i, x); }
	public void setNString(int i, String x) { set(i, x); }
	public void setBytes(int i, byte[] x) { set(i, x); }
	public void setDate(int i, Date x) { set(i, x); }
	public void setTime(int i, Time x) { set(i, x); }
	public void setTimestamp(int i, Timestamp x) { set(i, x); }
	/**
	 * The Calendar is ignored and the value's own instant is stored.
	 */
	public void setDate(int i, Date x, Calendar c) { set(i, x); }
	public void setTime(int i, Time x, Calendar c) { set(i, x); }
	public void setTimestamp(int i, Timestamp x, Calendar c) { set(i, x); }
	public void setObject(int i, Object x) { set(i, x); }
	/**
	 * Target type and scale are ignored; the object is stored as given.
	 */
	public void setObject(int i, Object x, int type) { set(i, x); }
	public void setObject(int i, Object x, int type, int scale) { set(i, x); }
	public void setAsciiStream(int i, InputStream x, int n) { refuse(); }
	public void setAsciiStream(int i, InputStream x, long n) { refuse(); }
	public void setAsciiStream(int i, InputStream x) { refuse(); }
	public void setUnicodeStream(int i, InputStream x, int n) { refuse(); }
	public void setBinaryStream(int i, InputStream x, int n) { refuse(); }
	public void setBinaryStream(int i, InputStream x, long n) { refuse(); }
	public void setBinaryStream(int i, InputStream x) { refuse(); }
	public void setCharacterStream(int i, Reader x, int n) { refuse(); }
	public void setCharacterStream(int i, Reader x, long n) { refuse(); }
	public void setCharacterStream(int i, Reader x) { refuse(); }
	public void setNCharacterStream(int i, Reader x, long n) { refuse(); }
	public void setNCharacterStream(int i, Reader x) { refuse(); }
	public void setRef(int i, Ref x) { refuse(); }
	public void setBlob(int i, Blob x) { refuse(); }
	public void setBlob(int i, InputStream x, long n) { refuse(); }
	public void setBlob(int i, InputStream x) { refuse(); }
	public void setClob(int i, Clob x) { refuse(); }
	public void setClob(int i, Reader x, long n) { refuse(); }
	public void setClob(int i, Reader x) { refuse(); }
	public void setNClob(int i, NClob x) { refuse(); }
	public void setNClob(int i, Reader x, long n) { refuse(); }
	public void setNClob(int i, Reader x) { refuse(); }
	public void setArray(int i, Array x) { refuse(); }
	public void setURL(int i, URL x) { refuse(); }
	public void setRowId(int i, RowId x) { refuse(); }
	public void setSQLXML(int i, SQLXML x) { refuse(); }
	public ResultSetMetaData getMetaData() { return refuse(); }
	public ParameterMetaData getParameterMetaData() { return refuse(); }
}

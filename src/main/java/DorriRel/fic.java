package DorriRel;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Properties;

/**
 * The JDBC prepared statement: parameters by index; batches through the provider's batch calls.
 */
public class fic extends jic implements PreparedStatement
{
	private final SqlQuery query;
	private ExecutionContext context = new ExecutionContext();
	private boolean batching;

	public fic(String sql, zhc connection, int type, int concurrency, int holdability, int timeout) throws SQLException
	{
		super(connection, type, concurrency, holdability, timeout);
		query = new SqlQuery(sql);
	}

	private void set(int index, Object value)
	{
		context.put(index, value instanceof java.util.Date d ? new java.util.Date(d.getTime()) : value);
	}

	public void addBatch() throws SQLException
	{
		try
		{
			Statement op = connection.provider.prepare(new StatementInfo(query, new Properties()));
			if (!batching)
				connection.provider.addBatch(op, query);
			connection.provider.addBatchItem(op, query, context);
			batching = true;
			context = new ExecutionContext();
		}
		catch (Exception ex)
		{
			throw zhc.error(ex);
		}
	}

	public int[] executeBatch() throws SQLException
	{
		MongoProvider provider = connection.provider;
		try
		{
			int[] counts = provider.executeBatch();
			Exception error = null;
			for (int i = 0; i < counts.length && error == null; i++)
				error = provider.getError(i);
			provider.endBatch();
			batching = false;
			if (error != null)
				throw new BatchUpdateException(Utils.getMessage(error), counts, error);
			return counts;
		}
		catch (Exception ex)
		{
			throw zhc.error(ex);
		}
	}

	public boolean execute() throws SQLException { return run(query, context); }
	public ResultSet executeQuery() throws SQLException { execute(); return getResultSet(); }
	public int executeUpdate() throws SQLException { execute(); return getUpdateCount(); }
	public void clearParameters() { context.clear(); }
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
	public void setDate(int i, Date x, Calendar c) { set(i, x); }
	public void setTime(int i, Time x, Calendar c) { set(i, x); }
	public void setTimestamp(int i, Timestamp x, Calendar c) { set(i, x); }
	public void setObject(int i, Object x) { set(i, x); }
	public void setObject(int i, Object x, int type) { set(i, x); }
	public void setObject(int i, Object x, int type, int scale) { set(i, x); }
	public void setAsciiStream(int i, InputStream x, int n) { zhc.refuse(); }
	public void setAsciiStream(int i, InputStream x, long n) { zhc.refuse(); }
	public void setAsciiStream(int i, InputStream x) { zhc.refuse(); }
	public void setUnicodeStream(int i, InputStream x, int n) { zhc.refuse(); }
	public void setBinaryStream(int i, InputStream x, int n) { zhc.refuse(); }
	public void setBinaryStream(int i, InputStream x, long n) { zhc.refuse(); }
	public void setBinaryStream(int i, InputStream x) { zhc.refuse(); }
	public void setCharacterStream(int i, Reader x, int n) { zhc.refuse(); }
	public void setCharacterStream(int i, Reader x, long n) { zhc.refuse(); }
	public void setCharacterStream(int i, Reader x) { zhc.refuse(); }
	public void setNCharacterStream(int i, Reader x, long n) { zhc.refuse(); }
	public void setNCharacterStream(int i, Reader x) { zhc.refuse(); }
	public void setRef(int i, Ref x) { zhc.refuse(); }
	public void setBlob(int i, Blob x) { zhc.refuse(); }
	public void setBlob(int i, InputStream x, long n) { zhc.refuse(); }
	public void setBlob(int i, InputStream x) { zhc.refuse(); }
	public void setClob(int i, Clob x) { zhc.refuse(); }
	public void setClob(int i, Reader x, long n) { zhc.refuse(); }
	public void setClob(int i, Reader x) { zhc.refuse(); }
	public void setNClob(int i, NClob x) { zhc.refuse(); }
	public void setNClob(int i, Reader x, long n) { zhc.refuse(); }
	public void setNClob(int i, Reader x) { zhc.refuse(); }
	public void setArray(int i, Array x) { zhc.refuse(); }
	public void setURL(int i, URL x) { zhc.refuse(); }
	public void setRowId(int i, RowId x) { zhc.refuse(); }
	public void setSQLXML(int i, SQLXML x) { zhc.refuse(); }
	public ResultSetMetaData getMetaData() { return zhc.refuse(); }
	public ParameterMetaData getParameterMetaData() { return zhc.refuse(); }
}

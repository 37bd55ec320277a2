/*
 * Copies a ResultReader into an in-memory H2 SimpleResultSet. Columns are declared from the
 * reader's ColumnInfo, every row is read and added, and the reader is closed before the
 * constructor returns. getMetaData answers from the connection's createMetaData instead of
 * SimpleResultSet's own.
 */
package DorriRel;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.h2.tools.SimpleResultSet;

public class JdbcResultSet extends SimpleResultSet
{
	private final ResultSetMetaData metaData;

	public JdbcResultSet(ResultReader reader, JdbcConnection connection) throws SQLException
	{
		ColumnInfo[] columns = reader.getColumns();
		metaData = connection.createMetaData(columns);
		for (ColumnInfo column : columns)
			addColumn(column.getName(), column.getType(), 0, 0);
		// try-with-resources closes the reader even when reading fails, and any failure surfaces
		// as SQLException.
		try (reader)
		{
			while (reader.next())
			{
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++)
					row[i] = reader.getValue(i);
				addRow(row);
			}
		}
		catch (Exception ex)
		{
			throw JdbcConnection.error(ex);
		}
	}

	@Override
	public ResultSetMetaData getMetaData()
	{
		return metaData;
	}
}

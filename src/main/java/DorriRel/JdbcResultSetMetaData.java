/*
 * Describes result columns by name and SQL type through SimpleResultSet's column list, with no
 * rows added.
 */
package DorriRel;

import org.h2.tools.SimpleResultSet;

public class JdbcResultSetMetaData extends SimpleResultSet
{
	public JdbcResultSetMetaData(JdbcConnection connection, ColumnInfo[] columns, Provider schemaProvider)
	{
		for (ColumnInfo column : columns)
			addColumn(column.getName(), column.getType(), 0, 0);
	}
}

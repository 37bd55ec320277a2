package DorriRel;

import org.h2.tools.SimpleResultSet;

public class hic extends SimpleResultSet
{
	public hic(zhc connection, ColumnInfo[] columns, Provider schemaProvider)
	{
		for (ColumnInfo column : columns)
			addColumn(column.getName(), column.getType(), 0, 0);
	}
}

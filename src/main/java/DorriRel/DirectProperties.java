package DorriRel;

import java.sql.Types;

/**
 * The properties of a direct (JDBC) connection.
 */
public class DirectProperties extends ProviderProperties
{
	public TypeInfo[] getTypeInfo()
	{
		return new TypeInfo[] { new TypeInfo("VARCHAR", Types.VARCHAR), new TypeInfo("INTEGER", Types.INTEGER),
				new TypeInfo("BIGINT", Types.BIGINT), new TypeInfo("DOUBLE", Types.DOUBLE), new TypeInfo("DECIMAL", Types.DECIMAL),
				new TypeInfo("BOOLEAN", Types.BOOLEAN), new TypeInfo("TIMESTAMP", Types.TIMESTAMP) };
	}
}

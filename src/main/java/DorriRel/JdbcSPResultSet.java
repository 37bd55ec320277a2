/*
 * Result set used for EXEC statements; it behaves exactly like JdbcResultSet.
 */
package DorriRel;

import java.sql.SQLException;

public class JdbcSPResultSet extends JdbcResultSet
{
	public JdbcSPResultSet(ResultReader reader, JdbcConnection connection) throws SQLException
	{
		super(reader, connection);
	}
}

package DorriRel;

import java.sql.SQLException;

public class iic extends gic
{
	public iic(ResultReader reader, zhc connection) throws SQLException
	{
		super(reader, connection);
	}
}

/*
 * Immutable column description: a name plus an integer type code, such as a java.sql.Types
 * constant.
 */
package DorriRel;

public class ColumnInfo
{
	private final String name;
	private final int type;

	public ColumnInfo(String name, int type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}
}

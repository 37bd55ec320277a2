package DorriRel;

public class TypeInfo extends ColumnInfo
{
	public TypeInfo(String name, int type)
	{
		super(name, type);
	}
}
